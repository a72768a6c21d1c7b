/*
 * Stand-in for ExoPlayer's LoadEventInfo (the library is not served here). Only the members the code names.
 */
package app.playback.source;

public class LoadInfo {
}
