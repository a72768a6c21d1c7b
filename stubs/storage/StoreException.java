/*
 * Stand-in for DataTransport's SynchronizationException (the library is not served here). Only the members the code names.
 */
package storage;

public class StoreException extends RuntimeException {
    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
