/*
 * Builds the body of the third-party camera registration dialog. Apart from the inflated layout it
 * matches the ONVIF login body: white ok and cancel buttons in the button font, focus and keyboard
 * on the password field, and no closing by back press or outside touch.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

public class RegisterCamDialogView extends  BaseDialogView {

    public RegisterCamDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_register_third_party_cam, container, false);

        TextView ok = contentView.findViewById(R.id.ok);
        ok.setTypeface(buttonFont);
        ok.setTextColor(Color.WHITE);

        TextView cancel = contentView.findViewById(R.id.cancel);
        cancel.setTypeface(buttonFont);
        cancel.setTextColor(Color.WHITE);

        TextInputEditText passwordEditText = contentView.findViewById(R.id.passwordEditText);

        passwordEditText.requestFocus();
        // This moves the cursor to the end of the password text present at inflation. The host's
        // prefill, if any, runs after createView returns and sets the password without moving its
        // cursor.
        if(passwordEditText.getText() != null)
            passwordEditText.setSelection(passwordEditText.getText().length());  // Move cursor to end

        // The host has already called getDialog() before this point, so only the window is
        // null-checked. With ALWAYS_VISIBLE, the soft keyboard shows when the dialog takes focus.
        if(host.getDialog().getWindow() != null){
            host.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        host.setCancelable(false);

        return  contentView;
    }
}
