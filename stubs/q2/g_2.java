/*
 * Stand-in for ExoPlayer's countdown start guard as R8 left it (a lock, k count, l released, m error, a() start) (the library is not served here). Only the members the code names.
 */
package q2;

public class g_2 {
    public final Object a = new Object();
    public long k;
    public boolean l;
    public Exception m;

    public void a() {
    }
}
