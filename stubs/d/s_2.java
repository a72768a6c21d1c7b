/*
 * Stand-in for Crashlytics' SettingsJsonParser (the library is not served here). Only the members the code names.
 */
package d;

public class s_2 {
    public s_2(b3.h_2 timeProvider) {
    }
}
