/*
 * Finishes a successful subscription purchase on the UI thread. It closes the progress dialog and
 * refreshes the plan display. It then makes the purchased SKU the only entry in accountSkus,
 * rebuilds the subscription list, clears the saved purchase and resets purchaseInProgress.
 */
package com.pelvilor.manythingviewer.Activities;

public class PlanLoadListener implements ActivityMyPlan.SubscriptionCallback {

    public final ActivityMyPlan plan;

    public PlanLoadListener(ActivityMyPlan plan) {
        this.plan = plan;
    }

    @Override
    public void onSubscribed(final String purchasedSku, String receipt) {
        plan.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plan.dismissDialog();

                // A failure in the display refresh is printed and does not stop the updates below.
                try {
                    plan.updatePlanDisplay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Clear then add leaves exactly one SKU in the list.
                plan.accountSkus.clear();
                plan.accountSkus.add(purchasedSku);
                plan.buildSubscriptionList();
                ActivityMyPlan.clearSavedPurchase();
                // Resetting this flag last means the in-progress state lasts until the list is
                // rebuilt.
                ActivityMyPlan.purchaseInProgress = false;
            }
        });
    }
}
