/*
 * Stand-in for DataTransport's Clock (the library is not served here). Only the members the code names.
 */
package transport.time;

public interface TimeSource {
    long getTime();
}
