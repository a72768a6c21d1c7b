/*
 * Shows a form for adding a recorder by IP address, port, username and password, and reports the
 * resulting camera channels to the hosting activity as a list. onAttach binds the host through
 * OnDevicesAddedViaIpListener, and onDetach releases it. onCreateView styles the labels, sets an
 * info listener and a continue listener, and stores the four inputs in fields. DeviceProbeThread,
 * HikvisionLoginCallback and ConnectionTestCallback all receive this fragment. The path ends in
 * ConnectionTestCallback calling listener.onDevicesAdded, so the fragment must stay attached until
 * then.
 */
package app.evvinor.ui;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.alertrules.RowClickListener;
import app.device.CameraDevice;
import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;

public class AddViaIpFragment extends BaseFragment {

    public static final String LOG_TAG = AccountManager.class.getSimpleName();

    public OnDevicesAddedViaIpListener listener;
    /**
     * RowClickListener with code 1 serves the info button, and ClickHandler with code 2 serves the
     * continue button. Both are given this fragment.
     */
    public View.OnClickListener infoClickListener = new RowClickListener(this, 1);
    public View.OnClickListener continueClickListener = new ClickHandler(this, 2);
    public TextView subscriberButtonText;
    public TextInputEditText ipAddressInput;
    public TextInputEditText portInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;

    /**
     * Receives one CameraDevice for each recorder channel, as built and collected in
     * ConnectionTestCallback.
     */
    public interface OnDevicesAddedViaIpListener {
        void onDevicesAdded(List<CameraDevice> devices);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a message naming the context if the host does not implement the
        // interface.
        try {
            listener = (OnDevicesAddedViaIpListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnDevicesAddedViaIpListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_caadd_via_ip, container, false);

        // each call styles the given label and returns the next view by id
        TextView portText = (TextView) DrmFactory.setFontAndFind(1, (TextView) rootView.findViewById(R.id.ipAddressTextView), rootView, R.id.portTextView);
        TextView usernameText = (TextView) DrmFactory.setFontAndFind(1, portText, rootView, R.id.usernameTextView);
        TextView passwordText = (TextView) DrmFactory.setFontAndFind(1, usernameText, rootView, R.id.passwordTextView);
        TextView tipText = (TextView) DrmFactory.setFontAndFind(1, passwordText, rootView, R.id.dvrStep1TipTextView);
        DrmFactory.setFontAndFind(1, tipText, rootView, R.id.dvr_info_button).setOnClickListener(infoClickListener);

        rootView.findViewById(R.id.addDVRContinueButton).setOnClickListener(continueClickListener);

        subscriberButtonText = (TextView) rootView.findViewById(R.id.subscriberButtonText);

        ipAddressInput = (TextInputEditText) rootView.findViewById(R.id.ipAddressEditText);
        // The port stays as text here. DeviceProbeThread later parses its port argument with
        // Integer.parseInt.
        portInput = (TextInputEditText) rootView.findViewById(R.id.portEditText);
        usernameInput = (TextInputEditText) rootView.findViewById(R.id.usernameEditText);
        passwordInput = (TextInputEditText) rootView.findViewById(R.id.passwordEditText);

        // The continue button is cast to ViewGroup for theming, so the layout must declare it as a
        // container.
        ViewGroup contentBaseView = (ViewGroup) rootView.findViewById(R.id.addDVRContinueButton);
        AppUtils.applyThemeToGroup(contentBaseView, 0);

        AnalyticsLogger.logPageView("add_ca_add_ip_v");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. ConnectionTestCallback calls fragment.listener directly, so it relies
        // on the fragment still being attached.
        listener = null;
    }
}
