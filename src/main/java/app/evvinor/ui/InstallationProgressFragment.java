/*
 * Starts a cloud installation as soon as the fragment is created and shows its progress. onCreate
 * builds a CloudInstaller from the host activity, the adapter and the adapter list, starts it and
 * registers this fragment as its progress listener. setMessage and setPercent then post each
 * update to the UI thread. onCreateView keeps references to the progress bars, the texts and the
 * continue holder, which starts invisible. The host must be a DeviceLogger, and adapter and
 * adapters must be assigned before onCreate runs.
 */
package app.evvinor.ui;

import app.account.AnalyticsLogger;
import app.alertrules.SwitchClickListener;
import app.device.CameraDevice;
import app.device.setup.CloudInstaller;
import app.devices.DeviceLogger;
import app.ui.BaseFragment;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import auth.AuthCallback;

import com.pelvilor.manythingviewer.R;

import java.util.List;

import media.DeferredAction;

public class InstallationProgressFragment extends BaseFragment
implements CloudInstaller.ProgressListener
{
    public final static int initialState = 0;
    public RelativeLayout progressLayout;
    public ProgressBar progressBarSmall;
    public ProgressBar progressBarLarge;
    public TextView progressTextView;
    public TextView statusLabel;
    /**
     * Read once, in onCreate, together with adapter; assigning either one later does not reach the
     * installer.
     */
    public List<CameraDevice> adapters;
    public CameraDevice adapter;
    public View.OnClickListener continueClickListener = new ActionClickListener(this, 3);

    public View.OnClickListener cancelClickListener = new SwitchClickListener(this, 4);

    public InstallationProgressFragment() {
        // Required empty public constructor
    }



    /**
     * An update is dropped when the message is null, when the fragment has no activity, or when it
     * equals the localized "cameras_ready_to_view" text.
     */
    @Override
    public void setMessage(final String message) {
        if (message == null) {
            return;
        }
        if (getActivity() == null){
            return;
        }
        // contentEquals compares characters, so a message with the same text in the current locale
        // is skipped whatever String object carries it.
        if (message.contentEquals(getStringSafe(R.string.cameras_ready_to_view))) {
            return;
        }
        getActivity().runOnUiThread(new AuthCallback(this, message, 4));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to implement DeviceLogger, otherwise creation fails
        // here.
        CloudInstaller cloudInstaller = new CloudInstaller((DeviceLogger)getActivity(), adapter, adapters);
        cloudInstaller.startInstall();
        cloudInstaller.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cainstallation, container, false);

        // each call styles the given text view and returns the view with the next id
        TextView textView = (TextView) view.findViewById(R.id.hintText);
        TextView progressText = (TextView) DrmFactory.setFontAndFind(2, textView, view, R.id.progressText);
        TextView textView3 = (TextView) DrmFactory.setFontAndFind(1, progressText, view, R.id.continueButtonText);
        this.progressLayout = (RelativeLayout)DrmFactory.setFontAndFind(1,textView3, view, R.id.continueButtonHolder);
        // INVISIBLE keeps the holder's space in the layout, so nothing shifts if it is shown
        // later.
        progressLayout.setVisibility(View.INVISIBLE);
        AppUtils.applyThemeToGroup(this.progressLayout,0);
        progressBarSmall = view.findViewById(R.id.progressBarSmall);
        progressBarLarge = view.findViewById(R.id.progressBar);
        // The same progress text reached through the chain above is stored here so that later
        // updates can reach it.
        progressTextView = view.findViewById(R.id.progressText);
        statusLabel = (TextView) DrmFactory.setFontAndFind(1, this.progressTextView, view, R.id.status);
        TextView textView4 = statusLabel;
        textView4.setTypeface(AppUtils.getTypefaceForStyle( 1));

        AnalyticsLogger.logPageView("add_ca_step4_v");

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPercent(int percent) {
        // Without an activity there is no UI thread to post to, so the percentage is dropped.
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new DeferredAction(this, percent, 1));

    }

    @Override
    public int getDefaultMode() {
        return 0;
    }
}
