/*
 * Stand-in for DataTransport's SynchronizationGuard.CriticalSection (the library is not served here). Only the members the code names.
 */
package app.common;

public interface Callbacks {
    Object dispatchAll();
}
