/*
 * Stand-in for ExoPlayer's UnsupportedDrmException (the player library is not served here).
 * reason is 1 for an unsupported scheme and 2 for an instantiation error.
 */
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public final int reason;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
