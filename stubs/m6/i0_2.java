/*
 * Stand-in for Guava's RegularImmutableList as ExoPlayer bundles it (r its size, s the empty list) (the library is not served here). Only the members the code names.
 */
package m6;

public class i0_2 extends u_2 {
    public static final s_2 s = new s_2();
    public int r;
}
