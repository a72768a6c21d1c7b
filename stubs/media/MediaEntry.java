/*
 * Stand-in for ExoPlayer's MediaItem handed to the analytics listener (the library is not served here). Only the members the code names.
 */
package media;

public class MediaEntry {
}
