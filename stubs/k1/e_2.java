/*
 * Stand-in for ExoPlayer's DrmSessionManager pieces as R8 left them (the library is not served here). Only the members the code names.
 */
package k1;

public interface e_2 {
}
