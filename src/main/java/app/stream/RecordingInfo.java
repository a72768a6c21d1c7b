package app.stream;

/**
 * Plain holder. Fields start at zero, null or false.
 */
public class RecordingInfo {
    public long startTime;
    public long endTime;
    public String codec;
    public int bitrate;

    public long alertStartTime;
    public boolean hasAlert = false;

}
