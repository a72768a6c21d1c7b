package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import app.account.PopupDialogFragment;

/**
 * Starts the billing flow from the plan screen when the popup reports result 0.
 */
public class PlanPurchaseCallback implements PopupDialogFragment.DialogCallback {
    public final ActivityMyPlan plan;

    public PlanPurchaseCallback(ActivityMyPlan plan) {
        this.plan = plan;
    }

    @Override
    public void onResult(int result) {
        // Any result other than 0 closes the popup without purchasing.
        if (result == 0) {
            c1.c_2.a_2 builder = new c1.c_2.a_2();
            builder.b(null);
            final c1.c_2 params = builder.a();
            final ActivityMyPlan activity = plan;
            activity.billingClient.o(activity, params);
        }
    }

    @Override
    public void onShown() {
    }
}
