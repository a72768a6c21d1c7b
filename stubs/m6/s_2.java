/*
 * Stand-in for Guava's ImmutableList as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package m6;

public class s_2 extends u_2 {
}
