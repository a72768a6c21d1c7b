/*
 * Stand-in for ExoPlayer's MediaLoadData (the library is not served here). Only the members the code names.
 */
package media;

public class ChannelData {
}
