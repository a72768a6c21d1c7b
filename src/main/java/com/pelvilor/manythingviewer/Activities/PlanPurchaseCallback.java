package com.pelvilor.manythingviewer.Activities;

import c1.b_2;
import c1.d_2;

public class PlanPurchaseCallback implements b_2 {

    public final ActivityMyPlan plan;

    public PlanPurchaseCallback(ActivityMyPlan plan) {
        this.plan = plan;
    }

    public void a(d_2 subscriptionResult) {
        if (0 == subscriptionResult.a) {
            plan.productLoader.start();
        } else {
            plan.productLoader.showQueryError(6);
        }
    }
}
