/*
 * Stand-in for Crashlytics' crash handler listener (the library is not served here). Only the members the code names.
 */
package y6;

public class i_2 {
    public i_2(n_2 controller) {
    }
}
