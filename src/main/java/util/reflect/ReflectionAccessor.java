package util.reflect;

import com.google.gson.internal.i_2;

import java.lang.reflect.AccessibleObject;

/**
 * One accessor is chosen once at class load: legacy when i_2.a is below 9.
 */
public abstract class ReflectionAccessor {
  public static final ReflectionAccessor INSTANCE;

  static {
    if (i_2.a < 9) {
      INSTANCE = new ReflectionAccessorLegacy();
    } else {
      INSTANCE = new ReflectionAccessorModern();
    }
  }

  public abstract void makeAccessible(final AccessibleObject accessibleObject);
}
