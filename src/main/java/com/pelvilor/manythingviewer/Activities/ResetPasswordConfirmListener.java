/*
 * Closes the password-reset screen when its dialog returns, whatever the result. The reset state
 * is restored before the activity finishes.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.PopupDialogFragment;

public class ResetPasswordConfirmListener implements PopupDialogFragment.DialogCallback {
    public final ActivityResetPassword.ChangePasswordTask holder;

    public ResetPasswordConfirmListener(ActivityResetPassword.ChangePasswordTask holder) {
        this.holder = holder;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onResult(int result) {
        // Restoring comes first so the activity is still alive while its UI is reset.
        ActivityResetPassword.restoreResetStateOnUi(holder.activity);
        holder.activity.finish();
    }
}
