/*
 * Runnable that, when run, asks the in-app purchasing service for product data on the SKU set held
 * by the plan activity.
 */
package app.ui;

import com.amazon.device.iap.PurchasingService;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

public class PurchaseProductDataTask implements Runnable {
    public final ActivityMyPlan plan;

    public PurchaseProductDataTask(ActivityMyPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        PurchasingService.getProductData(plan.skuSet);
    }
}
