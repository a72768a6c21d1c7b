/*
 * Holds a recording's output file and its length in milliseconds.
 */
package app.stream;

import java.io.File;

public class RecordingResult {
    public File file;
    public long durationMs;
}
