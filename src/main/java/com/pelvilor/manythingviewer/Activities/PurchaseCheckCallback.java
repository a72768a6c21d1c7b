package com.pelvilor.manythingviewer.Activities;

import app.listeners.IndexedListener;
import app.stream.AuthTaskRunner;
import app.util.AppUtils;

import com.amazon.device.iap.PurchasingService;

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
                        List<String> ids = holder.thread.plan.buildProductIds(holder.thread.plan.upgradeIds);
                        ArrayList<String> skuList = new ArrayList<String>(ids);
                        android.support.v4.media.b_2 client = holder.thread.plan.billingClient;
                        c1.f_2 params = new c1.f_2();
                        params.a = "inapp";
                        params.b = skuList;
                        client.x(params, new IndexedListener(this, 9));

                    }
                    else if (AppUtils.getAppStoreType() == 2) {
                        holder.thread.plan.skuSet = new HashSet<String>(holder.thread.plan.buildProductIds(holder.thread.plan.upgradeIds));
                        PurchasingService.getProductData(holder.thread.plan.skuSet);
                    }
                } else {
                    holder.thread.showQueryError(2);
                }
            } catch (Exception e) {
                holder.thread.showQueryError(5);
            }
        } else {
            holder.thread.showQueryError(3);
        }
    }
}
