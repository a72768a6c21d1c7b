/*
 * Stand-in for ExoPlayer's MediaSourceList record (the library is not served here). Only the members the code names.
 */
package media;

public class ListRecord {
    public static int pageSize;
}
