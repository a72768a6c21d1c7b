package dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.l_2;

import app.addcamera.DiscoveryFragment;
import app.device.CameraDevice;
import app.device.control.TaskDispatcher;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

/**
 * Generic message dialog whose content depends on the "type" argument.
 */
public class MessageDialogFragment extends l_2 {

    /**
     * Empty marker type; k1 casts any instance to TaskDispatcher, so other implementations throw
     * ClassCastException.
     */
    public interface CredentialsCallback {
    }

    /**
     * result is R.id.ok for the right or ok button and R.id.cancel for the left or cancel button.
     */
    public interface OnResultListener {
        void onResult(int result, MessageDialogFragment dialog);
    }

    public OnResultListener dialogBuilder;
    public boolean dimBackground = true;

    public View contentView;

    public static final int DIALOG_TYPE_LOADING = 0;
    public static final int DIALOG_TYPE_ERROR = 1;
    public static final int DIALOG_TYPE_LOGIN_CAM = 2;
    public static final int DIALOG_TYPE_OK = 3;
    public static final int DIALOG_TYPE_BACK_CONTINUE = 4;
    public static final int DIALOG_TYPE_ONVIF_LOGIN = 5;
    public static final int DIALOG_TYPE_REGISTER_CAM_THIRD_PARTY = 6;
    public static final int DIALOG_TYPE_OK_CANCEL = 7;
    public static final int DIALOG_TYPE_YES_NO = 8;

    public CredentialsCallback prefillCallback;

    /**
     * The title, message and type go only into the arguments bundle; k1 reads them back by these
     * keys.
     */
    public static MessageDialogFragment createMessageDialog(String title, String message, int type){
        MessageDialogFragment dialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", message);
        args.putString("title", title);
        dialog.G1(args);

        return dialog;
    }

    public static MessageDialogFragment createDialogWithListener(String title, String message, int type,
                                                                 OnResultListener dialogBuilder){
        MessageDialogFragment dialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", message);
        args.putString("title", title);
        dialog.G1(args);

        // The listener is kept in a field, not in the arguments bundle.
        dialog.dialogBuilder = dialogBuilder;
        dialog.dialogBuilder = dialogBuilder;

        return dialog;
    }

    @Override
    public View k1(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.t0.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // type must be one of the nine constants above; any other value leaves untiDialogView null
        // and createView below throws a NullPointerException.
        int dialogType = u_3.getInt("type");

        BaseDialogView untiDialogView = null;

        if (dialogType == DIALOG_TYPE_LOADING) {
            untiDialogView = new LoadingDialogView(this, container);
            // Loading dialogs always show an empty message and the localized loading title,
            // whatever was passed in; this bundle carries no "type" key.
            Bundle args = new Bundle();
            args.putString("msg", "");
            args.putString("title",  AppUtils.getLocalizedString(L0(), R.string.loading___));
            G1(args);
            // Read by r1, which turns dimming off for the loading dialog.
            dimBackground = false;
        }
        else if (dialogType == DIALOG_TYPE_ERROR) {
            untiDialogView = new ErrorDialogView(this, container);
        }
        else if (dialogType == DIALOG_TYPE_LOGIN_CAM) {
            untiDialogView = new LoginCamDialogView(this, container);
        }
        else if (dialogType == DIALOG_TYPE_OK) {
            untiDialogView = new OkDialogView(this, container);
        }
        else if (dialogType == DIALOG_TYPE_BACK_CONTINUE) {
            untiDialogView = new BackContinueDialogView(this, container);
        }
        else if (dialogType == DIALOG_TYPE_ONVIF_LOGIN) {
            untiDialogView = new OnvifLoginDialogView(this, container);
        }
        else if(dialogType == DIALOG_TYPE_REGISTER_CAM_THIRD_PARTY){
            untiDialogView = new RegisterCamDialogView(this, container);
        }
        else if(dialogType == DIALOG_TYPE_OK_CANCEL){
            untiDialogView = new OkCancelDialogView(this, container);
        }
        else if(dialogType == DIALOG_TYPE_YES_NO){
            untiDialogView = new YesNoDialogView(this, container);
        }

        // Everything below runs after the view's own setup, so the fonts and black colour set here
        // replace those chosen by each dialog view.
        View contentView = untiDialogView.createView();

        // Message and title views shared by all dialog layouts
        TextView content = contentView.findViewById(com.google.android.material.R.id.content);
        TextView  title = contentView.findViewById(androidx.core.R.id.title);

        if(content != null){
            content.setTypeface(AppUtils.getTypefaceForStyle(0));
            content.setTextColor(Color.BLACK);
            content.setText(u_3.getString("msg"));
        }

        if(title != null){
            title.setTypeface(AppUtils.getTypefaceForStyle(1));
            title.setTextColor(Color.BLACK);

            String t = u_3.getString("title");

            // A null or empty title hides the title row, including the fixed titles that the
            // error, loading and login views set.
            if(t != null && !t.isEmpty()){
                title.setText(t);
            }
            else {
                title.setVisibility(View.GONE);
            }
        }

        if(dialogBuilder != null) {

            View leftButton = contentView.findViewById(com.daasuu.bl.R.id.left);
            View rightButton = contentView.findViewById(com.daasuu.bl.R.id.right);

            // Layouts without left/right fall back to cancel/ok; the result codes stay R.id.ok and
            // R.id.cancel either way.
            if(leftButton == null) leftButton = contentView.findViewById(R.id.cancel);
            if(rightButton == null) rightButton = contentView.findViewById(R.id.ok);

            if(rightButton != null) rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only reports the result, so dismissing the dialog is up to the
                    // listener.
                    dialogBuilder.onResult(R.id.ok, MessageDialogFragment.this);
                }
            });

            if(leftButton != null) leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.onResult(R.id.cancel, MessageDialogFragment.this);
                }
            });
        }

        // Themed even when there is no listener; left and right must be ViewGroups or the cast
        // throws.
        View l = contentView.findViewById(com.daasuu.bl.R.id.left);
        View r = contentView.findViewById(com.daasuu.bl.R.id.right);

        if(l != null){
            AppUtils.applyThemeToGroup((ViewGroup)l, 0);
        }

        if(r != null){
            AppUtils.applyThemeToGroup((ViewGroup)r, 0);
        }

        // Save a reference to the view for later use
        this.contentView = contentView;

        // prefillCallback must be a TaskDispatcher whose arg1 is a MessageDialogFragment with
        // contentView set and whose arg2 is a CameraDevice. contentView is assigned just above, so
        // arg1 may be this dialog.
        if (prefillCallback != null) {
            TaskDispatcher dp = (TaskDispatcher)prefillCallback;
            MessageDialogFragment thisF = (MessageDialogFragment) dp.arg1;
            CameraDevice proxy = (CameraDevice) dp.arg2;

            int animationLevel = DiscoveryFragment.DefaultAnimationLevel;

            // That layout must have userEditText and passwordEditText, or setText throws on null.
            EditText userText = thisF.contentView.findViewById(
                    R.id.userEditText);
            EditText passText = thisF.contentView.findViewById(
                    R.id.passwordEditText);

            userText.setText(proxy.username2);
            userText.setSelection(userText.getText().length());  // Move cursor to end
            passText.setText(proxy.password);
        }
        return contentView;
    }

    @Override
    public void r1() {
        R_2 = true;
        // The dim flag stays set but the amount is 0, so nothing behind the loading dialog is
        // darkened.
        if (!dimBackground) {
            try {
                Window window = this.t0.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0f;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(layoutParams);
                window.setGravity(Gravity.CENTER);
            }
            catch (Exception e){
                e.toString();
            }
        }
    }
}
