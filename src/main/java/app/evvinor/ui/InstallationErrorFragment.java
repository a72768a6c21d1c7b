/*
 * Shows the installation error screen with a single retry button and sends a "no_adapters_found"
 * setup event each time its view is built. It reuses CloudIdNotFoundFragment's
 * OnRetryClickListener, so one host can serve both screens. onAttach casts the host to that
 * interface, and onDetach clears it.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class InstallationErrorFragment extends BaseFragment {

    public CloudIdNotFoundFragment.OnRetryClickListener retryListener;

    public View.OnClickListener retryClickListener = new ClickHandler(this, 6);
    public InstallationErrorFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface makes the cast throw; the rethrown exception names the
            // host.
            retryListener = (CloudIdNotFoundFragment.OnRetryClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnRetryClickListener");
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
        View view = inflater.inflate(R.layout.fragment_cainstallation_error, container, false);

        // each call styles the given text view and returns the view with the next id
        TextView textView = view.findViewById(R.id.topText);
        // The chain runs from the title to the message and the retry text, and ends at the retry
        // holder, which gets the listener so that taps anywhere on it count.
        TextView messageView = (TextView) DrmFactory.setFontAndFind( 2, textView, view, com.google.android.material.R.id.message);
        TextView textView3 = (TextView) DrmFactory.setFontAndFind(1, messageView, view, R.id.retryButtonText);
        DrmFactory.setFontAndFind( 1, textView3, view, R.id.retryButtonHolder).setOnClickListener(retryClickListener);
        AppUtils.applyThemeToGroup( (ViewGroup)view.findViewById(R.id.retryButtonHolder), 0);

        // Sent after the view is wired, once per view creation.
        getCaActivity().sendSetupEvent("no_adapters_found", null, null);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        retryListener = null;
    }
}
