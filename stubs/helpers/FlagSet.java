/*
 * Stand-in for ExoPlayer's FlagSet (the library is not served here). Only the members the code names.
 */
package helpers;

public class FlagSet {
    public FlagSet(android.util.SparseBooleanArray flags, Object unused) {
    }
}
