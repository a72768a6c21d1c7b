/*
 * Runs the scan tasks on an executor, waits for them to finish within the scanner's timeout, and
 * then delivers a snapshot of the shared results to DeviceScanner.deliverResults.
 */
package app.onvif.discovery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ScanCompletionTask implements Runnable {
    public ScanCompletionTask(DeviceScanner scanner, List tasks, ExecutorService executor, CountDownLatch doneLatch, Collection results) {
        this.scanner = scanner;
        this.tasks = tasks;
        this.executor = executor;
        this.doneLatch = doneLatch;
        this.results = results;
    }


    public final void run() {
        DeviceScanner deviceScanner = this.scanner;
        List list = this.tasks;
        ExecutorService executorService = this.executor;
        CountDownLatch countDownLatch = this.doneLatch;
        Collection collection = this.results;
        // Fails before any task is submitted if the scanner is null.
        Objects.requireNonNull(deviceScanner);

            for (Runnable task : (List<Runnable>) list) {
                executorService.submit(task);
            }
            try {

                // shutdown accepts no new tasks but lets the submitted ones finish. The latch wait
                // returns early once the latch reaches zero, and with timeoutMs 10000 the two
                // waits can take 20 s in all.
                executorService.shutdown();
                countDownLatch.await(deviceScanner.timeoutMs, TimeUnit.MILLISECONDS);
                if (!executorService.awaitTermination(deviceScanner.timeoutMs, TimeUnit.MILLISECONDS)) {
                    executorService.shutdownNow();
                }

                deviceScanner.deliverResults(new ArrayList<>(collection));

            } catch (InterruptedException e) {
                // An interrupt skips delivery, so the listener gets no results.
                e.printStackTrace();
            }
        }

    public final DeviceScanner scanner;
    public final CountDownLatch doneLatch;
    public final Collection results;
    public final ExecutorService executor;
    public final List tasks;
}
