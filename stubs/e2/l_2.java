/*
 * Stand-in for ExoPlayer's ExtractorsFactory as R8 left it (the library is not served here). Only the members the code names.
 */
package e2;

public interface l_2 {
    e2.h_2[] m(android.net.Uri uri, java.util.Map headers);
}
