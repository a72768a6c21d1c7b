/*
 * Stand-in for Crashlytics' FileStore (the library is not served here). Only the members the code names.
 */
package d7;

public class d_2 {
    public d_2(android.content.Context context) {
    }
}
