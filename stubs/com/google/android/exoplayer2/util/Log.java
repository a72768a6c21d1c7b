// Stand-in for ExoPlayer 2.18's Log (com.google.android.exoplayer2.util.Log); ExoPlayer is not
// served here. It writes to android.util.Log.
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
