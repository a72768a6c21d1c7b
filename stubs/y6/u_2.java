/*
 * Stand-in for Crashlytics' CrashlyticsCore (the library is not served here). Only the members the code names.
 */
package y6;

public class u_2 {
    public android.content.Context a;
    public Object b;
    public Object c;
    public t2.c_2 e;
    public t2.c_2 f;
    public n_2 g;
    public d0_2 h;
    public d7.d_2 i;
    public Object k;
    public java.util.concurrent.ExecutorService l;
    public f_2 m = new f_2();
    public Object n;

    public u_2(Object... parts) {
    }
}
