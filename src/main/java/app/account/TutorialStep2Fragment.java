/*
 * Second tutorial page: inflates its layout and applies typeface style 2 to the heading view and
 * style 1 to the view with id tutorialStep2TextView4.
 */
package app.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

/**
 * Tutorial
 *
 */
public class TutorialStep2Fragment extends androidx.fragment.app.Fragment
{
    /**
     * constructor
     */
    public TutorialStep2Fragment()
    {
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
        ViewGroup rootView = (ViewGroup)inflater.inflate(
                R.layout.fragment_tutorial_step_2, container, false);

        //
        // add fonts
        //
        final Typeface headingFont = AppUtils.getTypefaceForStyle(2);
        // Both typefaces are looked up on every view creation; text views not set here keep the
        // layout's font.
        final Typeface bodyTextFont = AppUtils.getTypefaceForStyle( 1);

        TextView tutorialHeadingTextView;

        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep2TextView1);
        tutorialHeadingTextView.setTypeface(headingFont);

        // The local is reused, so this second assignment applies the body typeface to a different
        // view, not the heading.
        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep2TextView4);
        tutorialHeadingTextView.setTypeface(bodyTextFont);

        return rootView;
    }
}
