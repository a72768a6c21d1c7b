/*
 * Stand-in for Crashlytics' report thread as R8 left it (the library is not served here). Only the members the code names.
 */
package a7;

public class q_2 {
    public q_2(String name, Integer importance, b0_2 frames, Object unused) {
    }
}
