/*
 * Stand-in for mobile-ffmpeg's FFmpeg (no native FFmpeg runs here: every command reports failure)
 * (the library is not served here). Only the members the code names.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    public static final int RETURN_CODE_FAILURE = 1;

    private static final AtomicLong executionIdCounter = new AtomicLong(3000);

    /** Runs nothing: the callback hears RETURN_CODE_FAILURE on the main thread. */
    public static long executeAsync(String command, final ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeCallback.apply(executionId, RETURN_CODE_FAILURE);
            }
        });
        return executionId;
    }
}
