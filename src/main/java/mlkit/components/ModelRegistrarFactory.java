/*
 * Component factory that builds a ModelRegistrar from the container's i_2. LibraryVersionFactory
 * later asks the container for a provider of this ModelRegistrar.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.i_2;

import components.ComponentContainer;
import components.ComponentFactory;
import registry.ModelRegistrar;

public final class ModelRegistrarFactory implements ComponentFactory {

  public static final ModelRegistrarFactory INSTANCE = new ModelRegistrarFactory();

  private ModelRegistrarFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new ModelRegistrar(container.get(i_2.class));
  }
}
