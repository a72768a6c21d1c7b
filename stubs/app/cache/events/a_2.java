/*
 * Stand-in for DataTransport's EventStoreConfig as R8 left it (b its maximum storage size) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class a_2 {
    public long b = 10L * 1024 * 1024;
}
