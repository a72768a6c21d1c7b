/*
 * Stand-in for ExoPlayer's extractor pieces as R8 left them (the library is not served here). Only the members the code names.
 */
package w2;

public class g_2 {
    public interface a_2 {
    }
}
