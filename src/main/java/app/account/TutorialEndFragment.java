/*
 * Final tutorial screen. The constructor loads three typefaces, and onCreateView inflates the
 * layout, applies them to the heading, body and button text, and wires the continue button.
 * Continue sends the user to the site survey when no survey SSID is saved, otherwise to IP camera
 * discovery.
 */
package app.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.R;

/**
 * Completion fragment
 *
 */
public class TutorialEndFragment extends androidx.fragment.app.Fragment
{

    public final Typeface headingTypeface;
    public final Typeface bodyTypeface;
    public final Typeface buttonTypeface;
    public LinearLayout continueContainer;

    /**
     * constructor
     */
    public TutorialEndFragment()
    {
        // Typefaces are fetched once per fragment instance and reused for every view it creates:
        // style 2 for the heading, 1 for body text, 0 for the button.
        this.headingTypeface = AppUtils.getTypefaceForStyle(2);
        this.bodyTypeface = AppUtils.getTypefaceForStyle( 1);
        this.buttonTypeface = AppUtils.getTypefaceForStyle(0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        //
        // load main layout for this view
        //
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_tutorial_step_5, container, false);

        TextView tutorialHeadingTextView;

        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep5TextView1);
        tutorialHeadingTextView.setTypeface(headingTypeface);

        TextView tutorialTextView;
        tutorialTextView = (TextView)rootView.findViewById(R.id.tutorialStep5TextView2);
        tutorialTextView.setTypeface(bodyTypeface);

        // The same local is reused for the third and fourth body text views.
        tutorialTextView = (TextView)rootView.findViewById(R.id.tutorialStep5TextView3);
        tutorialTextView.setTypeface(bodyTypeface);

        tutorialTextView = (TextView)rootView.findViewById(R.id.tutorialStep5TextView4);
        tutorialTextView.setTypeface(bodyTypeface);

        // get ref to continue button
        this.continueContainer = rootView.findViewById(R.id.tutorialEndContinueButton);
        TextView tutorialNextButtonTextView = (TextView)rootView.findViewById(R.id.tutorialEndContinueButtonText);
        tutorialNextButtonTextView.setTypeface(this.buttonTypeface);

        // The listener field is already initialized when this runs, since field initializers run
        // during construction.
        this.continueContainer.setOnClickListener(this.continueClickListener);

        return rootView;
    }

    public View.OnClickListener continueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // start the site survey if no SSID has been saved yet
            if (AccountManager.instance.prefs.getString("SITE_SURVEY_SSID", null) == null) {
                // Reached when SITE_SURVEY_SSID is absent from AccountManager.instance.prefs; the
                // host activity is finished, so back does not return to the tutorial.
                startActivity(new Intent(getActivity(), ActivitySiteSurvey.class));
                getActivity().finish();
            }
            else {
                // Once an SSID is saved, discovery opens with LAUNCH_FLAG set to true and the
                // tutorial activity stays underneath.
                startActivity(new Intent(getActivity(), ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG", true));
            }

        }
    };
}
