package app.stream;

/**
 * Plain holder. Fields start at zero, null or false.
 */
public class RecordingInfo {
    public long startTime;
    public long endTime;
    public String label;
    public int count;

    public long lastTime;
    public boolean active = false;

}
