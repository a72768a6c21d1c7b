/*
 * Offers four installation types for a cloud adapter and reports the one chosen to the host
 * through OnInstallTypeSelectedListener. onAttach requires the host to implement that interface.
 * onCreateView styles the texts in one chain, puts the selected camera's serial number into the
 * heading, attaches a separate click listener to each of the four buttons and sends an
 * "adapter_ready" setup event. onDetach clears the host reference.
 */
package app.evvinor.ui;

import app.alertrules.RowClickListener;
import app.alertrules.SwitchClickListener;
import app.ui.BaseFragment;
import app.ui.ClickDispatcher;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnInstallTypeSelectedListener} interface
 * to handle interaction events.
 */
public class InstallTypeFragment extends BaseFragment {

    /**
     * Set only when the host passes the instanceof check in onAttach; it is null after detach.
     */
    public OnInstallTypeSelectedListener listener;

    public View.OnClickListener recorderClickListener = new ClickDispatcher(this, 4);

    public View.OnClickListener noRecorderClickListener = new ActionClickListener(this, 2);

    public View.OnClickListener onvifClickListener = new SwitchClickListener(this, 3);

    public View.OnClickListener onvifViaIpClickListener = new RowClickListener(this, 3);

    public InstallTypeFragment() {
        // Required empty public constructor
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnInstallTypeSelectedListener {
        void onRecorderSelected();
        void onNoRecorderSelected();
        void onOnvifSelected();
        void onOnvifViaIpSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses instanceof rather than catching a failed cast, and throws a RuntimeException naming
        // the host when the interface is missing.
        if (context instanceof OnInstallTypeSelectedListener) {
            listener = (OnInstallTypeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_evvinor_type, container, false);

        // each call styles the given text view and returns the view with the next id
        TextView caTestView = view.findViewById(R.id.ca_test);
        // The chain starts at the ca_test text and ends at onvifViaIpText, which then has style 1
        // applied directly as well.
        TextView textView = (TextView) DrmFactory.setFontAndFind(1, caTestView, view, R.id.installTypeText);
        TextView recorderText = (TextView) DrmFactory.setFontAndFind( 0, textView, view, R.id.RecorderText);

        TextView noRecorderText = (TextView) DrmFactory.setFontAndFind(1, recorderText, view, R.id.noRecorderText);
        TextView onvifText = (TextView) DrmFactory.setFontAndFind(1, noRecorderText, view, R.id.onvifText);
        TextView onvifViaIpText = (TextView) DrmFactory.setFontAndFind(1, onvifText, view, R.id.onvifViaIpText);
        onvifViaIpText.setTypeface(AppUtils.getTypefaceForStyle( 1));
        ((TextView)view.findViewById(R.id.ca_test)).setText(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.cloud_adapter) + "\n (" + getCaActivity().selectedCamera.serialNumber + ") ");
        // Listeners go on the button views themselves, so a tap anywhere on a button counts, not
        // only on its text.
        view.findViewById(R.id.recorderButton).setOnClickListener(recorderClickListener);
        view.findViewById(R.id.noRecorderButton).setOnClickListener(noRecorderClickListener);
        view.findViewById(R.id.onvifButton).setOnClickListener(onvifClickListener);
        view.findViewById(R.id.onvifViaIpButton).setOnClickListener(onvifViaIpClickListener);

        AppUtils.applyThemeToGroup((ViewGroup)view.findViewById(R.id.recorderButton), 0);
        AppUtils.applyThemeToGroup((ViewGroup)view.findViewById(R.id.noRecorderButton), 0);
        AppUtils.applyThemeToGroup((ViewGroup)view.findViewById(R.id.onvifButton), 0);

        // Sent with no payload on each view creation, so a rebuilt view sends it again.
        getCaActivity().sendSetupEvent("adapter_ready", null, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


}
