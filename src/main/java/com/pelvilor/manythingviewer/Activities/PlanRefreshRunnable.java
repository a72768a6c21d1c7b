/*
 * Refreshes the plan screen reached through holder.thread.plan. Any exception is printed and
 * swallowed, so the caller keeps running.
 */
package com.pelvilor.manythingviewer.Activities;

public class PlanRefreshRunnable implements Runnable {
    public final ActivityMyPlan.ProductLoadThread.PlanLoadCallback holder;

    public PlanRefreshRunnable(ActivityMyPlan.ProductLoadThread.PlanLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            holder.thread.plan.updatePlanDisplay();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
