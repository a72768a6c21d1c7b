package util.reflect;

import com.google.gson.JsonIOException;

import java.lang.reflect.AccessibleObject;

/**
 * From Java 9 on a module may refuse access to its members; the refusal is reported as a
 * JsonIOException naming the member.
 */
public final class ReflectionAccessorModern extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject accessibleObject) {
    try {
      accessibleObject.setAccessible(true);
    } catch (RuntimeException e) {
      throw new JsonIOException("Failed making " + accessibleObject + " accessible", e);
    }
  }
}
