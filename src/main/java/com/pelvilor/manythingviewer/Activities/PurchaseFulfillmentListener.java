/*
 * Finishes an Amazon Appstore purchase on the UI thread. It closes the progress dialog, refreshes
 * the plan, makes the purchased SKU the only entry in accountSkus, rebuilds the subscription list
 * and resets the saved purchase and in-progress state. It then reports the stored receipt as
 * fulfilled. If the account subscription's provider equals its planName, it also shows a dialog
 * asking the user to cancel an earlier Amazon subscription.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AccountPlan;
import app.ui.BaseCameraActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;

public class PurchaseFulfillmentListener implements ActivityMyPlan.SubscriptionCallback {
    public final ActivityMyPlan plan;
    public final Receipt receipt;

    public PurchaseFulfillmentListener(ActivityMyPlan plan, Receipt receipt) {
        this.plan = plan;
        this.receipt = receipt;
    }

    @Override
    public void onSubscribed(final String purchasedSku, String receiptStr) {
        plan.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                plan.dismissDialog();

                try {
                    plan.updatePlanDisplay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // accountSkus may be null here; the list is then left alone but is still rebuilt
                // below.
                if (plan.accountSkus != null) {
                    plan.accountSkus.clear();
                    plan.accountSkus.add(purchasedSku);
                }
                plan.buildSubscriptionList();
                ActivityMyPlan.clearSavedPurchase();
                ActivityMyPlan.purchaseInProgress = false;

                // The receipt given to the constructor is used; the receiptStr argument is not.
                Receipt receipt = PurchaseFulfillmentListener.this.receipt;
                try {
                    // Reports the receipt as FULFILLED to the Amazon Appstore.
                    PurchasingService.notifyFulfillment(
                            receipt.getReceiptId(),
                            FulfillmentResult.FULFILLED);
                    AccountPlan subscription = AccountManager.instance.subscription;
                    // Reached only when notifyFulfillment returns without throwing.
                    if (subscription.provider.equals(subscription.planName)) {
                        BaseCameraActivity.instance.showDialog("Existing Subscription?", "If you already have a Camvia subscription via Amazon, please cancel your previous subscription.", 10);
                    }
                } catch (Throwable t) {
                    t.getMessage();
                }

            }
        });
    }

}
