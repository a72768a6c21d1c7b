/*
 * Stand-in for Guava's ImmutableList as ExoPlayer bundles it (the library is not served here). Only the members the code names.
 */
package m6;

public class u_2 extends java.util.ArrayList {
}
