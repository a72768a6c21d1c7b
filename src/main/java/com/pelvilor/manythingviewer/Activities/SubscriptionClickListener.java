/*
 * Handles a tap on a subscription price button. When the screen was opened for an expired event,
 * it checks whether the product's day count reaches back to that event's start; if it does not, a
 * warning is shown whose confirmation goes through PurchaseConfirmListener, and otherwise the
 * purchase goes straight to startCheckout.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.account.AnalyticsLogger;
import app.account.ProductItem;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.concurrent.TimeUnit;

public class SubscriptionClickListener implements View.OnClickListener {

    public final ActivityMyPlan activity;
    public final ProductItem product;

    public SubscriptionClickListener(ActivityMyPlan activity, ProductItem product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logButtonClick("plan_subscription_b");
        if (activity.eventStartTime > 0) {
            long days = Long.parseLong(product.days);
            long period = TimeUnit.DAYS.toMillis(days);
            long now = System.currentTimeMillis();
            long startTime = activity.eventStartTime;
            // For example, 30 days is 2,592,000,000 ms, so an event that started 31 days ago fails
            // the check and the warning is shown.
            boolean dateIsOk = now - startTime <= period;

            if (!dateIsOk) {
                // Warn that the plan does not cover the event before purchasing
                activity.showDialogWithListener(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.please_note), AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.doesnt_include_cloud_recording),17, new PurchaseConfirmListener(this));
            } else {
                ActivityMyPlan.startCheckout(activity, product);
            }
        } else {
            ActivityMyPlan.startCheckout(activity, product);
        }
    }
}
