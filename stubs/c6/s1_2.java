/*
 * Stand-in for Crashlytics' DefaultSettingsSpiCall (the library is not served here). Only the members the code names.
 */
package c6;

public class s1_2 {
    public s1_2(String url, v5.e_2 requestFactory) {
    }
}
