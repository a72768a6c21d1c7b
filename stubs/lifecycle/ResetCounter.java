/*
 * Stand-in for ExoPlayer's reset counter (the library is not served here). Only the members the code names.
 */
package lifecycle;

public final class ResetCounter {
    public static int count;
}
