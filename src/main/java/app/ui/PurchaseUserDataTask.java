/*
 * Runnable that, when run, requests the current user's data from the in-app purchasing service.
 */
package app.ui;

import com.amazon.device.iap.PurchasingService;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

public class PurchaseUserDataTask implements Runnable {
    public PurchaseUserDataTask(ActivityMyPlan plan) {
    }

    @Override
    public void run() {
        PurchasingService.getUserData();
    }
}
