/*
 * Stand-in for Crashlytics' MiddleOutFallbackStrategy (the library is not served here). Only the members the code names.
 */
package g7;

public class a_2 implements c_2 {
    public a_2(int maximumStackSize, c_2[] strategies) {
    }
}
