/*
 * Stand-in for ExoPlayer's TrackGroupArray (the library is not served here). Only the members the code names.
 */
package tracks;

public class ItemList implements media.Bundleable {
    public static final ItemList EMPTY = new ItemList();

    public ItemList(Item... items) {
    }
}
