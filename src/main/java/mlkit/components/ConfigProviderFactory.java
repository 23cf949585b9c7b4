/*
 * Component factory that resolves an a_2 from the container and wraps it in a new b on every
 * create call. INSTANCE is its only instance.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.a_2;
import com.google.mlkit.common.sdkinternal.b;

import components.ComponentContainer;
import components.ComponentFactory;

public final class ConfigProviderFactory implements ComponentFactory {

  public static final ConfigProviderFactory INSTANCE = new ConfigProviderFactory();

  private ConfigProviderFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new b(container.get(a_2.class));
  }
}
