/*
 * Resolves dependencies by class, either directly, as a set, or through Provider and Deferred
 * handles.
 */
package crashlytics;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> cls);

    <T> Set<T> getSet(Class<T> cls);

    <T> com.google.firebase.inject.Provider<T> getProvider(Class<T> cls);

    <T> com.google.firebase.inject.Provider<Set<T>> getSetProvider(Class<T> cls);

    <T> com.google.firebase.inject.Deferred<T> getDeferred(Class<T> cls);
}
