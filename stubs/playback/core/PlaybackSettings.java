/*
 * Stand-in for ExoPlayer's PlaybackParameters (the library is not served here). Only the members the code names.
 */
package playback.core;

public class PlaybackSettings {
}
