/*
 * Stand-in for ExoPlayer's DrmSessionEventListener as R8 left it (a_2 its dispatcher entry) (the library is not served here). Only the members the code names.
 */
package d2;

public class i_2 {
    public interface a_2 {
        void b();
    }
}
