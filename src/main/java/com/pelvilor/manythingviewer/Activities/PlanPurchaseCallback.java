/*
 * Reacts to the end of billing client setup: on success it starts the plan's product loader, and
 * otherwise it reports query error 6 through that loader.
 */
package com.pelvilor.manythingviewer.Activities;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class PlanPurchaseCallback implements BillingClientStateListener {

    public final ActivityMyPlan plan;

    public PlanPurchaseCallback(ActivityMyPlan plan) {
        this.plan = plan;
    }

    @Override
    public void onBillingSetupFinished(BillingResult subscriptionResult) {
        // 0 is the Play Billing OK response code, and any other code counts as failure.
        if (0 == subscriptionResult.getResponseCode()) {
            plan.productLoader.start();
        } else {
            plan.productLoader.showQueryError(6);
        }
    }
}
