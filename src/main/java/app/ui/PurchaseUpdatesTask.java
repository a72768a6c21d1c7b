/*
 * Runnable that, when run, requests purchase updates from the in-app purchasing service.
 */
package app.ui;

import com.amazon.device.iap.PurchasingService;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

public class PurchaseUpdatesTask implements Runnable {
    public PurchaseUpdatesTask(ActivityMyPlan plan) {
    }

    @Override
    public void run() {
        PurchasingService.getPurchaseUpdates(false);
    }
}
