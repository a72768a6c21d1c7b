/*
 * Creates memory pressure by appending 1,000,000-byte arrays to MemoryState.allocatedBuffers every
 * 250 ms until MemoryState.stopped becomes true. Because the list keeps every array reachable,
 * none can be garbage collected.
 */
package app.memory;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class MemoryPressureRunnable implements Runnable {
    // Keeps allocating one-megabyte blocks every 250 ms until stopped.
    @Override
    public void run() {
        // stopped is read once per pass, so setting it ends the loop within about one 250 ms
        // sleep.
        while (!MemoryState.stopped) {
            try {
                Resources resources = MemoryState.resources;
                ((ArrayList) MemoryState.allocatedBuffers).size();
                List buffers = MemoryState.allocatedBuffers;
                // 1000*1000 is 1,000,000 bytes, slightly under 1 MiB (1,048,576), so four passes a
                // second add about 4 MB.
                byte[] buffer = new byte[1000*1000];
                ((ArrayList) buffers).add(buffer);
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Resources resources = MemoryState.resources;
                e.getMessage();
            }
        }
    }
}
