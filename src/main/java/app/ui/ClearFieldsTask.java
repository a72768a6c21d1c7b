/*
 * Empties the current, new and repeated password fields of the reset password screen when run;
 * because it touches views, it belongs on the UI thread.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityResetPassword;

public class ClearFieldsTask implements Runnable {
    private final ActivityResetPassword password;

    public ClearFieldsTask(ActivityResetPassword password) {
        this.password = password;
    }

    @Override
    public void run() {
        password.currentPasswordField.setText("");
        password.newPasswordField.setText("");
        password.repeatNewPasswordField.setText("");
    }
}
