package logging;

import android.os.Bundle;

/**
 * Logs an analytics event under an origin, such as "clx" for crash reporting.
 */
public interface EventLogger {
    void logEvent(String origin, String name, Bundle params);
}
