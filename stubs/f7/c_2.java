/*
 * Stand-in for Crashlytics' settings fetch continuation (the library is not served here). Only the members the code names.
 */
package f7;

public class c_2 {
    public c_2(d_2 settingsController) {
    }
}
