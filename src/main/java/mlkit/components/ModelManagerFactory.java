/*
 * Component factory that gathers every ModelManager.Registration in the container through setOf
 * and builds a ModelManager from that set. The set includes registrations such as the one
 * LibraryVersionFactory produces.
 */
package mlkit.components;

import components.ComponentContainer;
import components.ComponentFactory;
import models.ModelManager;

import java.util.Set;

public final class ModelManagerFactory implements ComponentFactory {

  public static final ModelManagerFactory INSTANCE = new ModelManagerFactory();

  private ModelManagerFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    Set registrations = container.setOf(ModelManager.Registration.class);
    return new ModelManager(registrations);
  }
}
