/*
 * Stand-in for ExoPlayer's AdtsExtractor as R8 left it (the library is not served here). Only the members the code names.
 */
package o2;

public class a_2 implements e2.h_2 {
}
