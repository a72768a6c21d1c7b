/*
 * Stand-in for ExoPlayer's Extractor as R8 left it (the library is not served here). Only the members the code names.
 */
package e2;

public interface h_2 {
}
