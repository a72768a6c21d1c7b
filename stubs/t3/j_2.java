/*
 * Stand-in for ExoPlayer's FlagSet as R8 left it (the library is not served here). Only the members the code names.
 */
package t3;

public class j_2 {
}
