/*
 * Fourth tutorial page: inflates its layout and applies the style-2 typeface to the heading view;
 * the rest of the page keeps the layout's fonts.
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
public class TutorialStep4Fragment extends androidx.fragment.app.Fragment
{

    /**
     * constructor
     */
    public TutorialStep4Fragment()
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
                R.layout.fragment_tutorial_step_4, container, false);

        //
        // add fonts
        //
        Typeface headingFont = AppUtils.getTypefaceForStyle(2);

        boolean hasFreeSpace = AppUtils.hasFreeSpace;

        TextView tutorialHeadingTextView;

        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep4TextView1);
        tutorialHeadingTextView.setTypeface(headingFont);

        // Returned without attaching, since attachToRoot is false; the fragment framework adds it
        // to the container.
        return rootView;
    }
}
