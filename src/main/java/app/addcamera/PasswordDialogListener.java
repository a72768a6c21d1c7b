/*
 * Handles the answers to the two password dialogs that DiscoveryFragment opens for one device.
 * With action 0 (the login dialog), it stores the username and password and looks the device up
 * with false. With any other action (the new-password dialog), it accepts the password only if it
 * mixes enough character kinds, then looks the device up with true; otherwise it reopens the
 * dialog in weak-password mode. A non-zero result marks the device uninstalled in both cases. Each
 * path dismisses the dialog and hides the keyboard through the host BaseCameraActivity.
 */
package app.addcamera;

import app.device.CameraDevice;
import app.devices.DeviceListView;
import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;

import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelvilor.manythingviewer.R;

import dialog.MessageDialogFragment;

public final class PasswordDialogListener implements MessageDialogFragment.OnResultListener {

    @NonNull
    public final DiscoveryFragment fragment;

    @NonNull
    public final CameraDevice device;
    /**
     * 0 selects the login branch; any other value selects the new-password branch.
     */
    public final int action;

    public PasswordDialogListener(@NonNull DiscoveryFragment fragment, @NonNull CameraDevice device, int action) {
        this.action = action;
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final void onResult(
            int result,
            @NonNull MessageDialogFragment dialog
    ) {
        switch (action) {
            case 0: {
                BaseFragment fragment = (BaseFragment) this.fragment;
                CameraDevice device = this.device;
                int DEFAULT_REQUEST = DiscoveryFragment.DEFAULT_REQUEST;
                DiscoveryFragment acFrag = (DiscoveryFragment) fragment;
                // Both fields are read before the result is checked, so the layout needs both edit
                // texts even on cancel.
                String username = ((EditText) dialog.contentView.findViewById(R.id.userEditText)).getText().toString();
                String password = ((EditText) dialog.contentView.findViewById(R.id.passwordEditText)).getText().toString();
                // Result 0 accepts; any other result declines.
                if (result == 0) {
                    device.username = username;
                    device.password = password;
                    ((CameraAuthPresenter) acFrag.presenter).lookupDevice(device, false);
                } else {
                    ((CameraAuthPresenter) acFrag.presenter).markUninstalled(device, true);
                }
                dialog.dismiss();
                ((BaseCameraActivity) acFrag.getActivity()).hideKeyboard();
                break;
            }
            default: {
                DiscoveryFragment fragment = this.fragment;
                CameraDevice device = this.device;
                int DEFAULT_REQUEST = DiscoveryFragment.DEFAULT_REQUEST;
                String password = ((EditText) dialog.contentView.findViewById(R.id.passwordEditText)).getText().toString();
                // Result 0 accepts; any other result declines and marks the device uninstalled.
                if (result == 0) {
                    // A password is strong enough when it mixes at least two of: lower case, upper case, digits, symbols
                    boolean strong = false;
                    // An empty password is always weak.
                    if (password != null && !password.isEmpty()) {
                        // Each loop adds at most 1 because it breaks at its first match, so
                        // charClasses ranges from 0 to 4. "abc123" scores 2 and is strong, while
                        // "ABCDEF" scores 1 and is weak. Characters outside these classes, such as
                        // a space, count in none.
                        int charClasses = 0;
                        for (int index = 0; index < password.length(); index++) {
                            if (Character.isLowerCase(password.charAt(index))) {
                                charClasses++;
                                break;
                            }
                        }
                        for (int index = 0; index < password.length(); index++) {
                            if (Character.isUpperCase(password.charAt(index))) {
                                charClasses++;
                                break;
                            }
                        }
                        for (int index = 0; index < password.length(); index++) {
                            if (Character.isDigit(password.charAt(index))) {
                                charClasses++;
                                break;
                            }
                        }
                        for (int index = 0; index < password.length(); index++) {
                            // Only the listed punctuation counts as a symbol.
                            if ("!#$%&'()*+,-./:;<=>?@[]^_`{|}".contains(String.valueOf(password.charAt(index)))) {
                                charClasses++;
                                break;
                            }
                        }
                        strong = charClasses >= 2;
                    }
                    if (strong) {
                        // Only the password is stored; the username is left as it was.
                        device.password = password;
                        ((CameraAuthPresenter) fragment.presenter).lookupDevice(device, true);
                    } else {
                        // The retry dialog opens before the current dialog is dismissed below.
                        fragment.showPasswordDialog(device, true);
                    }
                } else {
                    ((CameraAuthPresenter) fragment.presenter).markUninstalled(device, true);
                }
                dialog.dismiss();
                ((BaseCameraActivity) fragment.getActivity()).hideKeyboard();
                break;
            }
        }
    }
}
