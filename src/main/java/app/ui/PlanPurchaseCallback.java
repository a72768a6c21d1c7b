/*
 * Acts on the result of a purchase popup on the plan screen. Result 0 builds billing-flow
 * parameters and launches the flow through the plan activity's billing client, with the activity
 * as host. Any other result, and the shown notification, do nothing.
 */
package app.ui;

import com.android.billingclient.api.BillingFlowParams;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import app.account.PopupDialogFragment;

public class PlanPurchaseCallback implements PopupDialogFragment.DialogCallback {
    public final ActivityMyPlan plan;

    public PlanPurchaseCallback(ActivityMyPlan plan) {
        this.plan = plan;
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(null);
            final BillingFlowParams params = builder.build();
            final ActivityMyPlan activity = plan;
            activity.billingClient.launchBillingFlow(activity, params);
        }
    }

    @Override
    public void onShown() {
    }
}
