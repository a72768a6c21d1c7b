package crashlytics;

import java.util.Set;

/**
 * Lookup through which a Component obtains its dependencies by class.
 */
public interface ComponentContainer {
    <T> T get(Class<T> cls);

    <T> Set<T> getSet(Class<T> cls);

    <T> r7.b_2<T> getProvider(Class<T> cls);

    <T> r7.b_2<Set<T>> getSetProvider(Class<T> cls);

    <T> r7.a_2<T> getDeferred(Class<T> cls);
}
