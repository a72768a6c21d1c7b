/*
 * Stand-in for Crashlytics' version provider (the library is not served here). Only the members the code names.
 */
package v6;

public class c_2 {
    public c_2(android.content.Context context) {
    }
}
