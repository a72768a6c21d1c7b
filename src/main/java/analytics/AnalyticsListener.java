/*
 * Callback that receives a named event along with its Bundle of parameters.
 */
package analytics;

import android.os.Bundle;

public interface AnalyticsListener {
    void onEvent(String name, Bundle bundle);
}
