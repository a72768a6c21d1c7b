/*
 * Stand-in for Crashlytics' SystemCurrentTimeProvider as R8 merged it (the library is not served here). Only the members the code names.
 */
package b3;

public class h_2 {
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }
}
