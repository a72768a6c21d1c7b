/*
 * Asks whether the recorder has a monitor, keyboard and mouse, and hands the yes or no answer to
 * the host through OnHasMonitorKeyboardMouseListener. onAttach requires the host to implement that
 * interface. onCreateView styles the texts, themes both buttons and attaches one click listener to
 * each.
 */
package app.evvinor.ui;

import app.alertrules.SwitchClickListener;
import app.ui.BaseFragment;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class RecorderMonitorQuestionFragment extends BaseFragment {

    public OnHasMonitorKeyboardMouseListener mListener;
    public View.OnClickListener yesClickListener = new ActionClickListener(this, 1);

    public View.OnClickListener noClickListener = new SwitchClickListener(this, 2);

    public RecorderMonitorQuestionFragment() {
        // Required empty public constructor
    }

    public interface OnHasMonitorKeyboardMouseListener {
        void onYesSelected();
        void onNoSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach with a RuntimeException naming it, rather
        // than failing later on the first tap.
        if (context instanceof OnHasMonitorKeyboardMouseListener) {
            mListener = (OnHasMonitorKeyboardMouseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHasMonitorKeyboardMouseListener");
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
        View view = inflater.inflate(R.layout.fragment_ca_does_recorder_have_monitor_keyboard_mouse, container, false);

        // each call styles the given text view and returns the view with the next id
        TextView textView = view.findViewById(R.id.yesText);
        TextView noTextView = (TextView) DrmFactory.setFontAndFind(1, textView, view, R.id.noText);
        TextView textView2 = (TextView) DrmFactory.setFontAndFind(1, noTextView, view, R.id.caFragmentText);
        // The chain ends at the yes button and its return value is unused; the click listeners are
        // attached by id below.
        DrmFactory.setFontAndFind( 1, textView2, view, R.id.yesButton);
        AppUtils.applyThemeToGroup(view.findViewById(R.id.yesButton),0);
        AppUtils.applyThemeToGroup(view.findViewById(R.id.noButton),0);

        // Listeners go on the whole button views, so a tap anywhere on a button counts, not only
        // on its text.
        view.findViewById(R.id.yesButton).setOnClickListener(yesClickListener);
        view.findViewById(R.id.noButton).setOnClickListener(noClickListener);

        return view;
    }

}
