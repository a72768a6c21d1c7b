/*
 * Stand-in for DataTransport's ClientMetrics as R8 left it (a_3 its Builder) (the library is not served here). Only the members the code names.
 */
package r1;

public class a_2 {
    public a_2(f_2 window, java.util.List logSourceMetrics, b_2 globalMetrics, String appNamespace) {
    }

    public static class a_3 {
        public f_2 a;
        public final java.util.List<d_2> b = new java.util.ArrayList<>();
        public b_2 c;
        public String d;
    }
}
