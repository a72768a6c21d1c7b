/*
 * Stand-in for DataTransport's bundled Dagger Provider (the library is not served here). Only the members the code names.
 */
package inject;

public interface InstanceProvider<T> extends javax.inject.Provider<T> {
}
