/*
 * Wraps the plan activity as a PurchaseManager purchase host; it adds no behaviour of its own.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import app.util.PurchaseManager;

public class PlanCallback implements PurchaseManager.PurchaseHost {
    public final ActivityMyPlan plan;

    public PlanCallback(ActivityMyPlan plan) {
        this.plan = plan;
    }
}
