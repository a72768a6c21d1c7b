/*
 * Stand-in for ExoPlayer's DecoderCounters (the library is not served here). Only the members the code names.
 */
package app.playback.decoder;

public class DecoderStats {
}
