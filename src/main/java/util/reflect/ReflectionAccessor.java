package util.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

/**
 * One accessor is chosen once at class load: legacy when the major Java version is below 9.
 */
public abstract class ReflectionAccessor {
  public static final ReflectionAccessor INSTANCE;

  static {
    if (JavaVersion.getMajorJavaVersion() < 9) {
      INSTANCE = new ReflectionAccessorLegacy();
    } else {
      INSTANCE = new ReflectionAccessorModern();
    }
  }

  public abstract void makeAccessible(final AccessibleObject accessibleObject);
}
