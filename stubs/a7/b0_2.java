/*
 * Stand-in for Crashlytics' ImmutableList of report frames as R8 left it (the library is not served here). Only the members the code names.
 */
package a7;

public class b0_2 {
    public b0_2(java.util.List items) {
    }
}
