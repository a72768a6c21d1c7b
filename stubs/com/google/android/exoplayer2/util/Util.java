// Stand-in for ExoPlayer 2.18's Util (com.google.android.exoplayer2.util.Util); ExoPlayer is not
// served here.
package com.google.android.exoplayer2.util;

public final class Util {
    private Util() {
    }

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
