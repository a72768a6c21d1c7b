/*
 * Stand-in for ExoPlayer's TsExtractor as R8 left it (the library is not served here). Only the members the code names.
 */
package l2;

public class d_2 implements e2.h_2 {
    public d_2(int flags, long timestampOffsetUs) {
    }
}
