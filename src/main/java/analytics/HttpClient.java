package analytics;

import android.os.Bundle;

/**
 * Receives each app event as it is logged.
 */
public interface HttpClient {
    void onAppEvent(String name, Bundle params);
}
