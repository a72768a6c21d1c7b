/*
 * Presents a five-page, swipeable tutorial for adding IP cameras, using a ViewPager with a
 * FragmentPagerAdapter and tab dots that follow the pages. Back moves one page back and leaves the
 * screen only from the first page. The skip link opens the site survey and finishes the tutorial
 * when no SITE_SURVEY_SSID preference is stored. Otherwise it opens ActivityIPCameraDiscovery with
 * LAUNCH_FLAG true and keeps the tutorial on the back stack.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.SupportedCamerasFragment;
import app.account.TutorialEndFragment;
import app.account.TutorialStep2Fragment;
import app.account.TutorialStep3Fragment;
import app.account.TutorialStep4Fragment;
import app.poll.HeaderView;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvilor.manythingviewer.R;

public class ActivityAddIPCameraTutorial extends FragmentActivity {

    public HeaderView headerBar;

    public ViewPager pager;

    public TextView skipTextView;

    public View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // getString returns the null default when the key is missing, so a survey that has
            // never saved an SSID sends the user to the site survey.
            if (AccountManager.instance.prefs.getString("SITE_SURVEY_SSID",null) == null) {

                startActivity(new Intent(ActivityAddIPCameraTutorial.this, ActivitySiteSurvey.class));
                // Only this branch finishes the tutorial; the discovery branch leaves it running
                // underneath.
                finish();
            }
            else {

                startActivity(new Intent(ActivityAddIPCameraTutorial.this, ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG",true));
            }
        }
    };

    @Override
    public void onBackPressed() {

        // On the first page, back leaves through the default back handling.
        if (this.pager.getCurrentItem() == 0) {

            super.onBackPressed();
        } else {

            // Otherwise, select the previous step.
            this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ip_camera_tutorial);

        boolean HAS_FREE_SPACE = AppUtils.hasFreeSpace;
        Typeface tf = AppUtils.getTypefaceForStyle(Typeface.BOLD);

        this.headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header),this);
        this.headerBar.setTitleVisibility(View.VISIBLE);
        this.headerBar.titleEdit.setText(AppUtils.getLocalizedString(this,R.string.tutorial));

        this.pager = (ViewPager) findViewById(R.id.pager);
        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // The tab layout builds one dot per adapter page and moves with the pager.
        tabLayout.setupWithViewPager(pager);

        this.skipTextView = (TextView) findViewById(R.id.skipTextView);
        this.skipTextView.setTypeface(tf);
        // The underline flag is ORed in so the paint flags already set on the view are kept.
        this.skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.skipTextView.setOnClickListener(skipClickListener);
    }

    /**
     * Inner, non-static class, so each adapter holds a reference to its activity.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Number of tutorial pages
        @Override
        public int getCount() {
            // Must agree with getItem, where positions 0 to 3 have their own fragments and
            // position 4 falls to the default end fragment.
            return 5;
        }

        // Fragment shown for the given tutorial page
        @Override
        public Fragment getItem(int position) {
            // A new fragment is created per call, and any position past 3 returns the end
            // fragment.
            switch(position) {
                case 0:
                    return new SupportedCamerasFragment();
                case 1:
                    return new TutorialStep2Fragment();
                case 2:
                    return new TutorialStep3Fragment();
                case 3:
                    return new TutorialStep4Fragment();
                default:
                    return new TutorialEndFragment();
            }
        }
    }
}
