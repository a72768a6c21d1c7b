/*
 * Stand-in for ExoPlayer's holder of one media source record (the library is not served here). Only the members the code names.
 */
package media;

public class ListRecordHolder {
    public final Record record = new Record();

    public static class Record {
        public Object value;
    }
}
