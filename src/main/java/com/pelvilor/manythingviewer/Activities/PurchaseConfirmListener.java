/*
 * Handles the warning shown by SubscriptionClickListener: result 0 goes on to startCheckout with
 * the same activity and product, and any other result drops the purchase.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.PopupDialogFragment;

public class PurchaseConfirmListener implements PopupDialogFragment.DialogCallback {

    public final SubscriptionClickListener subscriptionListener;

    public PurchaseConfirmListener(SubscriptionClickListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            ActivityMyPlan.startCheckout(subscriptionListener.activity, subscriptionListener.product);
        }
    }
}
