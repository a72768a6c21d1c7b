/*
 * Stand-in for ExoPlayer's FlagSet (the library is not served here). Only the members the code names.
 */
package playback.util;

public class EventFlags {
}
