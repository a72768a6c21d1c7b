/*
 * Stand-in for ExoPlayer's Format (the fields the code reads) (the library is not served here). Only the members the code names.
 */
package media;

public class ResponseContext {
    public int width = -1;
    public int height = -1;
}
