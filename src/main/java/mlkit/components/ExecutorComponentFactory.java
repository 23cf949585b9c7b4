/*
 * Component factory whose create resolves the container's i_2 instance and wraps it in a new
 * ContextHelper. The private constructor leaves INSTANCE as the only instance.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.i_2;

import components.ComponentContainer;
import components.ComponentFactory;
import helper.ContextHelper;

public final class ExecutorComponentFactory implements ComponentFactory {

  public static final ExecutorComponentFactory INSTANCE = new ExecutorComponentFactory();

  private ExecutorComponentFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new ContextHelper(container.get(i_2.class));
  }
}
