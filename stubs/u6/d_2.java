/*
 * Stand-in for FirebaseCrashlytics (the library is not served here). Only the members the code names.
 */
package u6;

public class d_2 {
    public d_2(y6.u_2 core) {
    }
}
