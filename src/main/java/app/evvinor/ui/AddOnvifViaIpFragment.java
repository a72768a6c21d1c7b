/*
 * Shows a form for adding a device by IP address, username and password, then passes the found
 * OnvifDevice to the hosting activity. onAttach binds the host as onvifListener, and onDetach
 * clears it. onCreateView styles the labels, sets a ClickDispatcher on the continue button and
 * keeps the three input fields in fields. OnvifLoginCallback gives deviceListener to a
 * DeviceSyncManager. When that listener's onDeviceRemoved is called, it tags the device and
 * forwards it through onvifListener, so the fragment must still be attached at that point.
 */
package app.evvinor.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pelvilor.manythingviewer.R;

import app.account.AnalyticsLogger;
import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.onvif.OnvifDevice;
import app.ui.BaseFragment;
import app.ui.ClickDispatcher;
import app.ui.DrmFactory;
import app.util.AppUtils;

public class AddOnvifViaIpFragment extends BaseFragment {

    /**
     * Built once for each fragment instance and set on the continue button in onCreateView. The
     * integer 2 picks the action inside ClickDispatcher.
     */
    public View.OnClickListener continueClickListener = new ClickDispatcher(this, 2);
    public OnOnvifDeviceAddedViaIpListener onvifListener;
    /**
     * Only onDeviceRemoved does any work in this listener, and every other callback is empty.
     */
    public DeviceEventListener deviceListener= new DeviceEventListener() {
        @Override
        public void onDeviceRemoved(CameraDevice device) {
            // The cast means only OnvifDevice instances may reach this callback. The flags and
            // icon are set before the device goes to the host, so the host gets a selected,
            // CA-supported device that still asks for login.
            OnvifDevice onvifDevice = (OnvifDevice) device;
            onvifDevice.selected = true;
            onvifDevice.supportedCa = true;
            onvifDevice.iconUrl = "https://botw-pd.s3.amazonaws.com/styles/logo-thumbnail/s3/112012/onvif-converted.png?itok=yqR6_a6G";
            onvifDevice.askForLogin = true;
            onvifListener.onDeviceAdded(onvifDevice);
        }
        @Override
        public void onScanStarted() {}
        @Override
        public void onScanFinished() {}
        @Override
        public void onDeviceAdded(CameraDevice device) {}
        @Override
        public void onScanStopped() { }
        @Override
        public void onMessage(String message) { }
        @Override
        public void onDeviceSelected(CameraDevice device) {}
        @Override
        public void onWifiStateChanged(WifiManager wifiManager) {}
        @Override
        public void onCancel() {}
    };
    public TextView subscriberButtonText;
    public TextInputEditText ipAddressInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;

    /**
     * Implemented by the hosting activity, which receives the tagged device from deviceListener.
     */
    public interface OnOnvifDeviceAddedViaIpListener {
        void onDeviceAdded(OnvifDevice device);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here, with a message naming the
        // context, instead of failing later at the first device callback.
        try {
            onvifListener = (OnOnvifDeviceAddedViaIpListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnOnvifDeviceAddedViaIpListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_ca_add_onvif_via_ip, container, false);

        // each call styles the given label and returns the next view by id
        TextView usernameText = (TextView) DrmFactory.setFontAndFind(1, (TextView) rootView.findViewById(R.id.ipAddressTextView), rootView, R.id.usernameTextView);
        TextView passwordText = (TextView) DrmFactory.setFontAndFind(1, usernameText, rootView, R.id.passwordTextView);
        // The last link in the chain styles the password label and returns the continue button,
        // which then gets the click listener.
        DrmFactory.setFontAndFind(1, passwordText, rootView, R.id.addDVRContinueButton).setOnClickListener(continueClickListener);

        subscriberButtonText = (TextView) rootView.findViewById(R.id.subscriberButtonText);

        // Kept in fields rather than locals so that other members can read the entered values
        // after the layout is built.
        ipAddressInput = (TextInputEditText) rootView.findViewById(R.id.ipAddressEditText);
        usernameInput = (TextInputEditText) rootView.findViewById(R.id.usernameEditText);
        passwordInput = (TextInputEditText) rootView.findViewById(R.id.passwordEditText);

        // The continue button is looked up again and cast to ViewGroup, so this layout must
        // declare it as a container. Theme style 0 is then applied to it.
        ViewGroup contentBaseView = (ViewGroup) rootView.findViewById(R.id.addDVRContinueButton);
        AppUtils.applyThemeToGroup(contentBaseView, 0);

        AnalyticsLogger.logPageView("add_ca_add_ip_v");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity reference when the fragment leaves it.
        onvifListener = null;
    }

    public static final int NO_FLAGS = 	0x00000000;
}
