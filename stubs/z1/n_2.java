/*
 * Stand-in for ExoPlayer's playback parameters value (the library is not served here). Only the members the code names.
 */
package z1;

public class n_2 {
}
