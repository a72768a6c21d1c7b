/*
 * Third tutorial page: inflates its layout and applies the style-2 typeface to its heading view;
 * every other view keeps the font set in the layout.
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
public class TutorialStep3Fragment extends androidx.fragment.app.Fragment
{
    /**
     * constructor
     */
    public TutorialStep3Fragment()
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
                R.layout.fragment_tutorial_step_3, container, false);

        //
        // add fonts
        //
        final Typeface headingFont = AppUtils.getTypefaceForStyle(2);

        TextView tutorialHeadingTextView;

        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep3TextView1);
        tutorialHeadingTextView.setTypeface(headingFont);

        // The view is returned unattached, since inflate was called with attachToRoot false; the
        // fragment framework adds it to the container.
        return rootView;
    }
}
