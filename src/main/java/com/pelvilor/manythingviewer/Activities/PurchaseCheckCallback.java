/*
 * Continues product loading after an auth task ends. With no error and non-null upgradeIds, it
 * asks the store for product details. Google Play is queried through querySkuDetailsAsync when
 * getAppStoreType is 1, and Amazon through PurchasingService.getProductData when it is 2. Other
 * store types do nothing. Failures are reported through the load thread's showQueryError: 3 for a
 * failed task, 2 for missing upgradeIds, 5 for any exception.
 */
package com.pelvilor.manythingviewer.Activities;

import app.device.control.ActivityCallbacks;
import app.stream.AuthTaskRunner;
import app.util.AppUtils;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PurchaseCheckCallback implements AuthTaskRunner.Callback {
    public final ActivityMyPlan.ProductLoadThread.PlanLoadCallback holder;

    public PurchaseCheckCallback(ActivityMyPlan.ProductLoadThread.PlanLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished(boolean error) {
        if (!error) {
            try {
                if (holder.thread.plan.upgradeIds != null) {
                    if (AppUtils.getAppStoreType() == 1) {
                        // upgradeIds pass through the plan's buildProductIds before they are
                        // queried.
                        List<String> ids = holder.thread.plan.buildProductIds(holder.thread.plan.upgradeIds);
                        ArrayList<String> skuList = new ArrayList<String>(ids);
                        BillingClient client = holder.thread.plan.billingClient;
                        // The ids are queried as in-app products ("inapp"), not as subscriptions.
                        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(skuList).build();
                        // The details arrive later through the ActivityCallbacks built with this
                        // callback and 9.
                        client.querySkuDetailsAsync(params, new ActivityCallbacks(this, 9));

                    }
                    else if (AppUtils.getAppStoreType() == 2) {
                        // skuSet is stored on the plan before the query, and Amazon delivers the
                        // answer to its registered purchasing listener, not here.
                        holder.thread.plan.skuSet = new HashSet<String>(holder.thread.plan.buildProductIds(holder.thread.plan.upgradeIds));
                        PurchasingService.getProductData(holder.thread.plan.skuSet);
                    }
                } else {
                    holder.thread.showQueryError(2);
                }
            } catch (Exception e) {
                // Catches any exception from the store calls or from building ids, so the thread
                // always gets an error code.
                holder.thread.showQueryError(5);
            }
        } else {
            holder.thread.showQueryError(3);
        }
    }
}
