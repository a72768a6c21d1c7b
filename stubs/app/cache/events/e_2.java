/*
 * Stand-in for DataTransport's EventStoreModule as R8 left it (a the default config) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class e_2 {
    public static final Object a = new a_2();
}
