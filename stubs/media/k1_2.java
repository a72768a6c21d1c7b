/*
 * Stand-in for ExoPlayer's Player as R8 left it (d_2 its Listener, i0 onPlayerError) (the library is not served here). Only the members the code names.
 */
package media;

public class k1_2 {
    public interface d_2 {
        void i0(Object error);

        void K();
    }
}
