package util.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Before Java 9 any member can be made accessible directly.
 */
public final class ReflectionAccessorLegacy extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject accessibleObject) {
    accessibleObject.setAccessible(true);
  }
}
