/*
 * Produces a T from the dependencies a ComponentContainer can supply.
 */
package crashlytics;

public interface Component<T> {
    T create(ComponentContainer componentContainer);
}
