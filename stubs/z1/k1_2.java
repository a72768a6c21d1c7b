/*
 * Stand-in for ExoPlayer's Player (its EventListener) (the library is not served here). Only the members the code names.
 */
package z1;

public class k1_2 {
    public interface d_2 {
        void X(z1.n_2 value);
    }
}
