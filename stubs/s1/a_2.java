/*
 * Stand-in for DataTransport's Logging as R8 left it (the library is not served here). Only the members the code names.
 */
package s1;

public final class a_2 {
    public static void a(String tag, String message, Object arg) {
    }
}
