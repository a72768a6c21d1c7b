/*
 * Builds the body of the ONVIF login dialog. It styles the ok and cancel buttons, puts focus on
 * the password field with the keyboard forced visible, and makes the dialog non-cancelable.
 * Afterwards the host's prefill step may fill the same userEditText and passwordEditText ids.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

public class OnvifLoginDialogView extends  BaseDialogView {

    public OnvifLoginDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_onvif_login, container, false);

        TextView ok = contentView.findViewById(R.id.ok);
        ok.setTypeface(buttonFont);
        ok.setTextColor(Color.WHITE);

        TextView cancel = contentView.findViewById(R.id.cancel);
        cancel.setTypeface(buttonFont);
        cancel.setTextColor(Color.WHITE);

        TextInputEditText passwordEditText = contentView.findViewById(R.id.passwordEditText);

        passwordEditText.requestFocus();
        // createView runs before the host's prefill, so this selection only sees text present at
        // inflation. Prefill sets the password later and moves the cursor only in the user field.
        if(passwordEditText.getText() != null)
            passwordEditText.setSelection(passwordEditText.getText().length());  // Move cursor to end

        // The host has already dereferenced getDialog() before createView runs, so only the window
        // is null-checked here.
        if(host.getDialog().getWindow() != null){
            host.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        host.setCancelable(false);

        return  contentView;
    }
}
