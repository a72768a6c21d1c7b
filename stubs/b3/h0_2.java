/*
 * Stand-in for ExoPlayer's DefaultDrmSession pieces as R8 left them (c_2 a release handle) (the library is not served here). Only the members the code names.
 */
package b3;

public class h0_2 {
    public static class c_2 {
        public final Handle b = new Handle();
    }

    public static class Handle {
        public void a() {
        }
    }
}
