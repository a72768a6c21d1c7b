package com.pelvilor.manythingviewer.Activities;

import app.poll.HeaderView;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This is the terms of use activity
 */
public class ActivitySharingTerms extends BaseCameraActivity {

    public TextView titleView;
    public TextView termsView;

    /******************************************************************************
     * Method   : onCreate
     *
     * Purpose  : Function called when the activity is first entered
     *
     * Inputs   : savedInstanceState - Activity save instance info
     * Outputs  : None
     * Returns  : Nothing
     *
     * Notes    : Constructs the layout by initialising the header and the
     *            terms views
     *
     ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // lockPortrait runs before super.onCreate. When it returns true, onCreate stops after
        // super and no layout is set.
        boolean locked = lockPortrait();

        super.onCreate(savedInstanceState);

        if ( locked )
            return;

        setContentView(R.layout.activity_sharing_terms);

        // Set the header view
        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);

        // Get references to the views
        titleView = findViewById(R.id.textTermsTitle);
        termsView = findViewById(R.id.textTerms);

        // Set the terms and conditions
        termsView.setText(AppUtils.getLocalizedString(this, R.string.terms));

        // Style 1 is used for the title and style 0 for the terms body.
        Typeface regular = AppUtils.getTypefaceForStyle(1);
        Typeface light = AppUtils.getTypefaceForStyle(0);

        termsView.setTypeface(light);
        titleView.setTypeface(regular);
    }
}
