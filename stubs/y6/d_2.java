/*
 * Stand-in for Crashlytics' CLSUUID (the library is not served here). Only the members the code names.
 */
package y6;

public class d_2 {
    public static String b;

    public d_2(d0_2 idManager) {
    }
}
