/*
 * Stand-in for Crashlytics' DataCollectionArbiter (the library is not served here). Only the members the code names.
 */
package y6;

public class z_2 {
    public final Object c = new Object();
    public final Holder d = new Holder();
    public final Holder g = new Holder();

    public static class Holder {
        public y4.y_2 a = new y4.y_2();
    }

    public z_2(p6.d_2 app) {
    }
}
