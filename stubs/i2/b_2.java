/*
 * Stand-in for ExoPlayer's Mp4Extractor as R8 left it (the library is not served here). Only the members the code names.
 */
package i2;

public class b_2 implements e2.h_2 {
}
