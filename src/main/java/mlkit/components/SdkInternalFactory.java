/*
 * Component factory that ignores the container and returns a fresh j_2 on every create call.
 * INSTANCE is its only instance.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.j_2;

import components.ComponentContainer;
import components.ComponentFactory;

public final class SdkInternalFactory implements ComponentFactory {

  public static final SdkInternalFactory INSTANCE = new SdkInternalFactory();

  private SdkInternalFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new j_2();
  }
}
