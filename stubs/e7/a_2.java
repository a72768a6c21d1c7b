/*
 * Stand-in for Crashlytics' report JSON encoder as R8 left it (b the encoder, h() its encode) (the library is not served here). Only the members the code names.
 */
package e7;

public class a_2 {
    public static final a_2 b = new a_2();

    public String h(a7.a0_2 report) {
        return "{}";
    }
}
