/*
 * Stand-in for ExoPlayer's list of Cues (the library is not served here). Only the members the code names.
 */
package playback.text;

public class CaptionGroup {
}
