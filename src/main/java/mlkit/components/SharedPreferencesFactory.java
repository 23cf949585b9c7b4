/*
 * Component factory whose create ignores the container and returns the result of the static
 * a_2.a() call. INSTANCE is its only instance.
 */
package mlkit.components;

import com.google.mlkit.common.sdkinternal.a_2;

import components.ComponentContainer;
import components.ComponentFactory;

public final class SharedPreferencesFactory implements ComponentFactory {

  public static final SharedPreferencesFactory INSTANCE = new SharedPreferencesFactory();

  private SharedPreferencesFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return a_2.a();
  }
}
