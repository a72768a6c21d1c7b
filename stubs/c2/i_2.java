/*
 * Stand-in for ExoPlayer's DecoderReuseEvaluation as R8 left it (the library is not served here). Only the members the code names.
 */
package c2;

public class i_2 {
}
