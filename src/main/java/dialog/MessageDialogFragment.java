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

import androidx.fragment.app.DialogFragment;

import app.addcamera.DiscoveryFragment;
import app.device.CameraDevice;
import app.device.control.TaskDispatcher;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

/**
 * Generic message dialog whose content depends on the "type" argument.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Empty marker type; onCreateView casts any instance to TaskDispatcher, so other implementations throw
     * ClassCastException.
     */
    public interface CredentialsCallback {
    }

    /**
     * result is 0 for the right or ok button and 1 for the left or cancel button.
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
     * The title, message and type go only into the arguments bundle; onCreateView reads them back by these
     * keys.
     */
    public static MessageDialogFragment createMessageDialog(String title, String message, int type){
        MessageDialogFragment dialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", message);
        args.putString("title", title);
        dialog.setArguments(args);

        return dialog;
    }

    public static MessageDialogFragment createDialogWithListener(String title, String message, int type,
                                                                 OnResultListener dialogBuilder){
        MessageDialogFragment dialog = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("msg", message);
        args.putString("title", title);
        dialog.setArguments(args);

        // The listener is kept in a field, not in the arguments bundle, which only records that
        // there is one.
        args.putBoolean("listener", dialogBuilder != null);
        dialog.dialogBuilder = dialogBuilder;
        dialog.dialogBuilder = dialogBuilder;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Recreated after a rotation or a restart, the dialog has lost the listener that its
        // buttons report to, so it closes instead of showing buttons that do nothing.
        if (savedInstanceState != null && dialogBuilder == null && getArguments().getBoolean("listener")) {
            dismiss();
        }

        // type must be one of the nine constants above; any other value leaves untiDialogView null
        // and createView below throws a NullPointerException.
        int dialogType = getArguments().getInt("type");

        BaseDialogView untiDialogView = null;

        if (dialogType == DIALOG_TYPE_LOADING) {
            untiDialogView = new LoadingDialogView(this, container);
            // Loading dialogs always show an empty message and the localized loading title,
            // whatever was passed in; this bundle carries no "type" key.
            Bundle args = new Bundle();
            args.putString("msg", "");
            args.putString("title",  AppUtils.getLocalizedString(getContext(), R.string.loading___));
            setArguments(args);
            // Read by onResume, which turns dimming off for the loading dialog.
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
            content.setText(getArguments().getString("msg"));
        }

        if(title != null){
            title.setTypeface(AppUtils.getTypefaceForStyle(1));
            title.setTextColor(Color.BLACK);

            String t = getArguments().getString("title");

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

            // Layouts without left/right fall back to cancel/ok; the result codes stay 0 and 1 either
            // way.
            if(leftButton == null) leftButton = contentView.findViewById(R.id.cancel);
            if(rightButton == null) rightButton = contentView.findViewById(R.id.ok);

            if(rightButton != null) rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only reports the result, so dismissing the dialog is up to the
                    // listener.
                    dialogBuilder.onResult(0, MessageDialogFragment.this);
                }
            });

            if(leftButton != null) leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.onResult(1, MessageDialogFragment.this);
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

        // prefillCallback must be a TaskDispatcher whose handler is a MessageDialogFragment with
        // contentView set and whose context is a CameraDevice. contentView is assigned just above, so
        // handler may be this dialog.
        if (prefillCallback != null) {
            TaskDispatcher dp = (TaskDispatcher)prefillCallback;
            MessageDialogFragment thisF = (MessageDialogFragment) dp.handler;
            CameraDevice proxy = (CameraDevice) dp.context;

            int animationLevel = DiscoveryFragment.DEFAULT_REQUEST;

            // That layout must have userEditText and passwordEditText, or setText throws on null.
            EditText userText = thisF.contentView.findViewById(
                    R.id.userEditText);
            EditText passText = thisF.contentView.findViewById(
                    R.id.passwordEditText);

            userText.setText(proxy.username);
            userText.setSelection(userText.getText().length());  // Move cursor to end
            passText.setText(proxy.password);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dim flag stays set but the amount is 0, so nothing behind the loading dialog is
        // darkened.
        if (!dimBackground) {
            try {
                Window window = getDialog().getWindow();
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
