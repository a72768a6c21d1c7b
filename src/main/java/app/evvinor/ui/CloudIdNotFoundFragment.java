/*
 * Shows the failure screen after a cloud adapter search and picks its title and message from the
 * adapter count that the host activity keeps in currentStep, which EnterCloudIdFragment resets on
 * resume and raises as devices are reported. onAttach binds the host as the OnRetryClickListener,
 * and attaching throws if the host lacks that interface. onCreateView styles the texts, wires the
 * retry and details listeners, chooses the wording and sends a "cloud_id_not_found" setup event
 * carrying the target address. onDetach drops the host reference.
 */
package app.evvinor.ui;

import app.alertrules.RowClickListener;
import app.alertrules.SwitchClickListener;
import app.ui.BaseFragment;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnRetryClickListener} interface
 * to handle interaction events.
 */
public class CloudIdNotFoundFragment extends BaseFragment {

    /**
     * Holds the host activity cast in onAttach; it is null before attach and after onDetach.
     */
    public OnRetryClickListener listener;

    public View.OnClickListener retryClickListener = new SwitchClickListener(this, 5);

    public View.OnClickListener detailsClickListener = new RowClickListener(this, 4);

    public CloudIdNotFoundFragment() {
        // Required empty public constructor
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnRetryClickListener {
        void onRetryClicked();
        void onDetailsClicked();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast itself is the check: a host that does not implement the interface makes it
            // throw, and the rethrown exception adds the host's description to the message.
            listener = (OnRetryClickListener) context;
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
        View view = inflater.inflate(R.layout.fragment_canot_found, container, false);

        TextView titleTextView =  view.findViewById(R.id.topText);
        TextView caNotFoundMessage = view.findViewById(com.google.android.material.R.id.message);
        TextView detailedTextView = view.findViewById(R.id.detailedInfoTextView);
        titleTextView.setTypeface(AppUtils.getTypefaceForStyle( 2));
        caNotFoundMessage.setTypeface(AppUtils.getTypefaceForStyle( 1));

        TextView textView3 = view.findViewById(R.id.retryButtonText);
        // The listener goes on the view returned for the retry holder, so the whole holder takes
        // the tap, not just its text.
        DrmFactory.setFontAndFind( 1, textView3, view, R.id.retryButtonHolder).setOnClickListener(retryClickListener);
        // OR-ing in the underline flag keeps whatever paint flags the text view already had.
        detailedTextView.setPaintFlags(detailedTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        detailedTextView.setOnClickListener(detailsClickListener);
        AppUtils.applyThemeToGroup((ViewGroup) view.findViewById(R.id.retryButtonHolder),0);

        // The event payload carries only the target address under "cloudid"; if put fails, the
        // payload is sent without it.
        JSONObject bundle = new JSONObject();
        try {
            bundle.put("cloudid", getCaActivity().targetIpAddress);
        } catch (JSONException e) {
            e.toString();
        }
        // The count selects one of three texts; a negative value matches no branch and leaves the
        // layout's own text in place.
        int numDevices = getCaActivity().currentStep;
        if (numDevices == 0) {
            titleTextView.setText(R.string.no_cloud_adapters_found);
            caNotFoundMessage.setText(R.string.please_check_cloud_adapter_power);
        } else if (numDevices == 1) {
            titleTextView.setText(R.string.cloud_adapter_not_found);

            // The localized template is filled by plain text replacement of its "%1$i" and "%2$s"
            // markers; with a count of 3, the first marker becomes "3" and the second becomes the
            // activity's target address.
            caNotFoundMessage.setText(AppUtils.getLocalizedString((Context)getActivity(), R.string.cloud_adapter_was_found).replace("%1$i", Integer.toString(numDevices)).replace("%2$s", getCaActivity().targetIpAddress));
        } else if (numDevices > 1) {
            titleTextView.setText(R.string.cloud_adapter_not_found);
            caNotFoundMessage.setText(AppUtils.getLocalizedString((Context)getActivity(), R.string.cloud_adapters_were_found).replace("%1$i", Integer.toString(numDevices)).replace("%2$s", getCaActivity().targetIpAddress));
        }
        // Sent after the wording is chosen, on every view creation, so rebuilding the view sends
        // the event again.
        getCaActivity().sendSetupEvent("cloud_id_not_found", null, bundle);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
