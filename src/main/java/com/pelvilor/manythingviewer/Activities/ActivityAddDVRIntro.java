/*
 * Shows the opening screen of the recorder install flow: sets the header title, styles four intro
 * text views, fills the third with a fixed list of model names, and opens ActivityAddDVR when
 * continue is pressed.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.poll.HeaderView;
import app.util.AppUtils;

public class ActivityAddDVRIntro extends LoginActivity {

    public HeaderView headerBar;

    public TextView introText1;
    public TextView introText2;
    public TextView introText3;
    public TextView introText4;

    /**
     * Starts ActivityAddDVR without finishing this one, so back from the form returns here.
     */
    public void addDVRContinueButtonPressed(View view) { startActivity(new Intent(this, ActivityAddDVR.class)); }

    /**
     * Passes straight to the inherited handling, so back behaves as in LoginActivity.
     */
    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_intro);

        this.headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header),this);
        this.headerBar.setTitleVisibility(View.VISIBLE);
        this.headerBar.titleEdit.setText(AppUtils.getLocalizedString(this, R.string.install_dvr));

        this.introText1 = (TextView)findViewById(R.id.dvrIntroText1);
        this.introText2 = (TextView)findViewById(R.id.dvrIntroText2);
        this.introText3 = (TextView)findViewById(R.id.dvrIntroText3);
        this.introText4 = (TextView)findViewById(R.id.dvrIntroText4);

        introText1.setTypeface(AppUtils.getTypefaceForStyle(1));
        introText2.setTypeface(AppUtils.getTypefaceForStyle(1));
        // The two lower texts are set bold and the last one smaller, at 16 against 18 for the
        // others.
        introText3.setTypeface(AppUtils.getTypefaceForStyle(1), Typeface.BOLD);
        introText4.setTypeface(AppUtils.getTypefaceForStyle(1), Typeface.BOLD);

        introText1.setTextSize(18);
        introText2.setTextSize(18);
        introText3.setTextSize(18);
        introText4.setTextSize(16);

        // The model list is fixed text written here in code, one name per line, rather than a
        // string resource.
        introText3.setText("DS-7204HUHI-K1\nDS-7204HUHI-K2\nDS-7204HUHI-K1/P\nDS-7716NI-I4/16P");

        AppUtils.applyThemeToGroup((RelativeLayout)findViewById(R.id.addDVRIntroContinueButton),0);
    }

}
