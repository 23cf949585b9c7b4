/*
 * Component factory that produces a ModelManager.Registration pairing Model.class with a provider
 * for ModelRegistrar. ModelManagerFactory collects this registration through setOf when it builds
 * the ModelManager.
 */
package mlkit.components;

import components.ComponentContainer;
import components.ComponentFactory;
import models.Model;
import models.ModelManager;
import registry.ModelRegistrar;

public final class LibraryVersionFactory implements ComponentFactory {

  public static final LibraryVersionFactory INSTANCE = new LibraryVersionFactory();

  private LibraryVersionFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new ModelManager.Registration(Model.class, container.getProvider(ModelRegistrar.class));
  }
}
