/*
 * Screen for adding a recorder by IP address. It fills a spinner with brand presets, resets the
 * address, port, username and password fields, and implements AddDvrView so AddDvrPresenter can
 * report results back to it. Most error methods log a popup event and then open a dialog through
 * createDialog. The text-display methods post DeferredAction instances to the UI thread, and they
 * do so only while the fragment is attached to an activity. The host is reached by casting
 * callbacks to DeviceListView, which supplies the device presenter and displays the finished
 * recorder.
 */
package app.dvr;

import app.ui.BaseFragment;
import app.ui.ClickDispatcher;

import app.account.AnalyticsLogger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.EnterCloudId.CustomSpinner;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.evvinor.ui.ActionClickListener;

import app.device.CameraDevice;
import app.cache.events.FunctionSwitch;
import app.cache.events.MultiRoleAdapter;
import app.devices.DeviceListView;
import app.util.AppUtils;

import app.presenter.Presenter;
import views.ViewHolder;

import media.ConverterFactory;
import media.DeferredAction;

import dialog.MessageDialogFragment;


import java.util.ArrayList;
import java.util.List;

public class AddDvrFragment extends BaseFragment implements AddDvrView {

    /**
     * Passed as the state argument when the progress dialog is created.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * One spinner entry. The label is shown to the user and also used to find the entry again on
     * selection, and defaultUsername is copied into the username field when the entry is chosen.
     */
    public class DvrPreset {
        public String label;
        public String modelKey;
        public String defaultUsername;

        public DvrPreset(String label, String modelKey, String defaultUsername) {
            this.label = label;
            this.modelKey = modelKey;
            this.defaultUsername = defaultUsername;
        }
    }

    /**
     * presets and presetLabels are parallel lists: presetLabels.get(i) equals
     * presets.get(i).label, and spinner positions index presetLabels.
     */
    public List<DvrPreset> presets;
    public List<String> presetLabels;

    /**
     * Null until showProgressDialog runs, which is why dismissProgressDialog checks it.
     */
    public MessageDialogFragment progressDialog;

    public View.OnClickListener infoClickListener;
    public View.OnClickListener continueClickListener;

    public AddDvrFragment() {
        // Insertion order is spinner order. For example, position 2 selects "Axis" and puts "root"
        // into the username field.
        presets = new ArrayList<DvrPreset>();
        presets.add(new DvrPreset("Hikvision DVR/NVR", "hikvision-xvr", "admin"));
        presets.add(new DvrPreset("Hikvision IPC", "hikvision-ipc", "admin"));
        presets.add(new DvrPreset("Axis", "axis", "root"));
        presets.add(new DvrPreset("ONVIF", "onvif", "admin"));
        presets.add(new DvrPreset("Dahua", "dahua", "admin"));
        presets.add(new DvrPreset("Vivotek DVR/NVR", "vivotek-xvr", "admin"));
        presets.add(new DvrPreset("Vivotek IPC", "vivotek", "root"));

        presetLabels = new ArrayList<String>();

        for(DvrPreset preset : presets) {
            presetLabels.add(preset.label);
        }

        // Both listeners are built once here with code 5 and attached to their buttons in
        // onViewReady.
        infoClickListener = new ClickDispatcher(this, 5);
        continueClickListener = new ActionClickListener(this, 5);
    }

    @Override
    public Presenter createPresenter() {
        // callbacks must be a DeviceListView, or this cast throws ClassCastException.
        return new AddDvrPresenter(this, ((DeviceListView) callbacks).getDevicePresenter());
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // When detached, the runnable is dropped without running, so the ActivationWaitThread
        // timeout action is lost as well.
        if(getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onViewReady(View view) {
        view.findViewById(R.id.dvr_info_button).setOnClickListener(this.infoClickListener);
        view.findViewById(R.id.addDVRContinueButton).setOnClickListener(this.continueClickListener);
        // The continue button is cast to ViewGroup here, so the layout must make it one.
        AppUtils.applyThemeToGroup((ViewGroup) view.findViewById(R.id.addDVRContinueButton), 0);
        ((DeviceListView) callbacks).getMediaSource().showBackButton();

        // The adapter is backed by presetLabels, so a spinner position maps straight to the same
        // index in presets.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, presetLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((CustomSpinner) view.findViewById(R.id.spinner)).setAdapter(adapter);
        ((CustomSpinner) view.findViewById(R.id.spinner)).setOnItemSelectedEvenIfUnchangedListener(new DeviceTypeSelectionListener(this, view));

        ((TextView) view.findViewById(R.id.typeLayout)).setText("");

        ((TextView) view.findViewById(R.id.ipAddressEditText)).setText("");
        ((EditText) view.findViewById(R.id.portEditText)).setText("80");

        ((TextInputEditText) view.findViewById(R.id.passwordEditText)).setText("");
        ((EditText) view.findViewById(R.id.usernameEditText)).setText("");
        // Logged every time the view becomes ready, not only the first time.
        AnalyticsLogger.logPageView("add_ca_add_ip_v");
    }

    @Override
    public void showNeedsActivationError() {
        AnalyticsLogger.logPopup("add_ca_add_ip_activate_dvr_p");
        // The arguments are title, message, a style code of 1 and the action to run from the
        // dialog.
        this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.please_activate_dvr), 1, ConverterFactory.INSTANCE_13);
    }

    @Override
    public void showInvalidCredentialsError() {
        AnalyticsLogger.logPopup("add_ca_add_ip_invalid_creds_p");
        this.createDialog(this.getStringSafe(R.string.credentials_not_accepted), this.getStringSafe(R.string.na_check_ip_address), 1, MultiRoleAdapter.ADD_DVR_DISMISS);
    }

    @Override
    public void showConnectionError() {
        // The message is resolved through the application context, so it works without an attached
        // activity. The title is empty, and the same DeferredAction code 14 as
        // dismissProgressDialog is then posted.
        this.createDialog("", AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_we_could_not_connect), 1, FunctionSwitch.LOG_ACTION);
        if(getActivity() != null) {
            getActivity().runOnUiThread(new DeferredAction(this, null, 14));
        }
    }

    @Override
    public void showNoChannelsError() {
        AnalyticsLogger.logPopup("add_ca_add_ip_no_channels_p");
        this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.no_channels_found), 1, MultiRoleAdapter.ADD_DVR_ALT_DISMISS);
    }

    @Override
    public void showIncompleteFieldsError() {
        AnalyticsLogger.logPopup("add_ca_add_ip_complete_fields_p");
        // The cast requires viewHolder to be the AddDvrViewCreator built by createViewHolder.
        this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.please_complete_all_fields), 1, MultiRoleAdapter.DIALOG_DISMISS);
        ((TextView) ((AddDvrViewCreator) this.viewHolder).view.findViewById(R.id.subscriberButtonText)).setText(this.getStringSafe(R.string._continue));
    }

    @Override
    public void showPasswordTooLongError() {
        AnalyticsLogger.logPopup("add_ca_add_ip_password_too_long_ip_p");
        // Uses style code 3, unlike the other error dialogs, which pass 1.
        this.createDialog(this.getStringSafe(R.string.error), this.getStringSafe(R.string.na_password_too_long), 3, ConverterFactory.INSTANCE_14);
        ((TextView) ((AddDvrViewCreator) this.viewHolder).view.findViewById(R.id.subscriberButtonText)).setText(this.getStringSafe(R.string._continue));
    }

    /**
     * Muting the host is the only effect; showRecorder reverses it with setMuted(false).
     */
    @Override
    public void hideProgress() {
        ((DeviceListView) callbacks).setMuted(true);
    }

    @Override
    public void showProgressDialog() {
        // Empty title and message. Because the dialog is not cancelable, only
        // dismissProgressDialog closes it. The current time in milliseconds serves as a fragment
        // tag that is unique per call.
        progressDialog = MessageDialogFragment.createMessageDialog("", "", DEFAULT_STATE);
        progressDialog.setCancelable(false);

        progressDialog.show(getFragmentManager(), Long.toString(System.currentTimeMillis()));
    }

    @Override
    public void dismissProgressDialog() {
        // The null check covers a dismiss that arrives before any dialog was shown; the presenter
        // calls this on each failure path.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if(getActivity() != null) {
            getActivity().runOnUiThread(new DeferredAction(this, null, 14));
        }
    }

    @Override
    public void showRecorderName(String recorderName) {
        // Posted to the UI thread, and skipped entirely when no activity is attached.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new DeferredAction(this, recorderName, 8));
        }
    }

    @Override
    public void showFoundRecorder(String getChannelDisplayName) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new DeferredAction(this, getChannelDisplayName, 5));
        }
    }

    @Override


    public void showSerial(String serialNumber) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new DeferredAction(this, serialNumber, 15));
        }
    }

    @Override
    public void showAddress(String sharedAddress) {

            if(getActivity() != null) {
                getActivity().runOnUiThread(new DeferredAction(this, sharedAddress, 13));
            }

    }

    /**
     * Unmutes the host, then hands the finished recorder to it for display.
     */
    @Override
    public void showRecorder(CameraDevice recorder) {
        ((DeviceListView) callbacks).setMuted(false);
        ((DeviceListView) callbacks).showDevice(recorder);
    }

    @Override
    public ViewHolder createViewHolder() {
        // Other methods cast viewHolder to this type to reach the inflated root view.
        return new AddDvrViewCreator();
    }

}
