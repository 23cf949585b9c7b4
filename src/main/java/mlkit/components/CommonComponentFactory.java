/*
 * Component factory that builds a d_2 from the container's provider for j_2, passing the provider
 * rather than a resolved j_2 instance. INSTANCE is its only instance.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.d_2;
import com.google.mlkit.common.sdkinternal.j_2;

import components.ComponentContainer;
import components.ComponentFactory;

public final class CommonComponentFactory implements ComponentFactory {

  public static final CommonComponentFactory INSTANCE = new CommonComponentFactory();

  private CommonComponentFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new d_2(container.getProvider(j_2.class));
  }
}
