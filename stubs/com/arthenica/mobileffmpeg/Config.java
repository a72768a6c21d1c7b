/*
 * Stand-in for mobile-ffmpeg's Config (no native FFmpeg runs here: every command reports failure) (the library is not served here). Only the members the code names.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    public static void printLastCommandOutput(int logPriority) {
    }

    public static String getLastCommandOutput() {
        return "";
    }

    public static void nativeFFmpegCancel(long executionId) {
    }
}
