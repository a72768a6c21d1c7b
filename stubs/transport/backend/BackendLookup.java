/*
 * Stand-in for DataTransport's BackendRegistry (the library is not served here). Only the members the code names.
 */
package transport.backend;

public interface BackendLookup {
}
