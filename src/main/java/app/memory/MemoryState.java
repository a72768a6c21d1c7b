/*
 * Shared state for MemoryPressureRunnable: the stop flag, the list that keeps allocations
 * reachable, and application resources.
 */
package app.memory;

import android.content.res.Resources;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;
import java.util.List;

public class MemoryState {
    public static volatile boolean stopped = false;
    /**
     * Read when the class initializes, so PelvilorApplication.appContext must already be set by
     * then.
     */
    public static Resources resources = PelvilorApplication.appContext.getResources();
    /**
     * A plain ArrayList without synchronization.
     */
    public static List allocatedBuffers = new ArrayList<>();
}
