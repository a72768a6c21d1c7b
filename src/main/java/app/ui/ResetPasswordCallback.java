/*
 * Dialog callback for the reset password screen. Whichever button is chosen, it restores the
 * screen's reset state and opens the function selection screen.
 */
package app.ui;

import android.content.Intent;

import app.account.PopupDialogFragment;
import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;

public class ResetPasswordCallback implements PopupDialogFragment.DialogCallback {
    private final ActivityResetPassword password;

    public ResetPasswordCallback(ActivityResetPassword password) {
        this.password = password;
    }

    @Override public void onShown() {}
    @Override
    public void onResult(int whichButton) {
        // whichButton is ignored, so every button leads to the same navigation.
        ActivityResetPassword.restoreResetStateOnUi(password);
        Intent intent = new Intent(password, ActivitySelectFunction.class);
        password.startActivity(intent);
    }
}
