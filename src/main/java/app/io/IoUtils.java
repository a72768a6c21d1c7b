package app.io;

import java.io.Closeable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Closing streams and sockets without errors, this phone's time zone in the forms that cameras and
 * the cloud take, and the phone camera's recording state.
 */
public class IoUtils {

    /** 1 while the phone camera prepares a recording, 0 once it records. */
    public static int recordingState;
    /** Milliseconds the running recording has lasted. */
    public static long recordingTime;

    /** Closes the stream, reader, writer or socket; null and errors on closing are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.toString();
        }
    }

    /** This phone's time zone id, e.g. "Europe/London". */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /** This phone's offset from UTC now, in minutes (60 for UTC+1). */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * This phone's offset now in the POSIX form that cameras take, where the sign is inverted:
     * UTC+8 gives "CST-8:00:00" and UTC-5:30 gives "CST+5:30:00".
     */
    public static String getTimeZoneString() {
        int minutes = getTimeZoneOffset();
        String sign = minutes > 0 ? "-" : "+";
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "CST%s%d:%02d:00", sign, minutes / 60, minutes % 60);
    }

    /** Marks a phone camera recording as being prepared. */
    public static void prepareRecording() {
        recordingState = 1;
        recordingTime = 0;
    }
}
