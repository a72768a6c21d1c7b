/*
 * Stand-in for ExoPlayer's TimestampAdjuster (the library is not served here). Only the members the code names.
 */
package helpers;

public class TimeOffset {
    public TimeOffset(long firstSampleTimestampUs) {
    }
}
