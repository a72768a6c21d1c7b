/*
 * Wraps an Android media metrics LogSessionId in a holder. A no-argument form serves devices below
 * API level 31, where such ids do not exist.
 */
package app.playback.callbacks;

import android.media.metrics.LogSessionId;

import app.playback.util.Checks;
import app.playback.util.MathUtils;

import java.util.Objects;

public final class MediaMetricsSession {
    public final SessionIdHolder sessionHolder;

    public MediaMetricsSession(LogSessionId logSessionId) {
        SessionIdHolder sessionIdHolder = new SessionIdHolder(logSessionId);
        this.sessionHolder = sessionIdHolder;
    }

    /**
     * This form leaves the holder null, and the state check fails on API 31 or later, so it is
     * usable only on older releases.
     */
    public MediaMetricsSession() {
        sessionHolder = null;
        Checks.checkState(MathUtils.sdkInt < 31);
    }

    /**
     * requireNonNull throws when the no-argument constructor was used, so callers must ask for the
     * id only on API 31 and up.
     */
    public LogSessionId getSessionId() {
        SessionIdHolder sessionIdHolder = this.sessionHolder;
        Objects.requireNonNull(sessionIdHolder);
        return sessionIdHolder.logSessionId;
    }

    public static final class SessionIdHolder {
        public static final SessionIdHolder NONE =
                new SessionIdHolder(LogSessionId.LOG_SESSION_ID_NONE);
        public final LogSessionId logSessionId;

        public SessionIdHolder(LogSessionId logSessionId) {
            this.logSessionId = logSessionId;
        }
    }

    static {
        // Log session ids are only available from API level 31
        if (MathUtils.sdkInt < 31) {
            new MediaMetricsSession();
        } else {
            SessionIdHolder sessionIdHolder = SessionIdHolder.NONE;
        }
    }
}
