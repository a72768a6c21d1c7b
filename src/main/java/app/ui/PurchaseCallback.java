/*
 * Dialog callback that starts an in-app purchase of the stored SKU when button 0 is chosen; other
 * buttons and the shown event do nothing.
 */
package app.ui;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import app.account.PopupDialogFragment;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import java.util.Objects;

/**
 * Starts the purchase of the given SKU when the first dialog button is chosen.
 */
public class PurchaseCallback implements PopupDialogFragment.DialogCallback {
    private final String sku;

    public PurchaseCallback(ActivityMyPlan plan, String sku) {
        this.sku = sku;
    }

    @Override public void onShown() {}
    @Override public void onResult(int whichButton) {
        if (whichButton == 0) {
            RequestId reqId;

            // The returned request id is only turned into a string and is not stored.
            reqId = PurchasingService.purchase(sku);
            boolean purchaseInProgress = ActivityMyPlan.purchaseInProgress;

            Objects.toString(reqId);
        }
    }
}
