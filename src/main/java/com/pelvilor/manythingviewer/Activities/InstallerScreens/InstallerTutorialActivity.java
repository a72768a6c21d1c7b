/*
 * Shows a fixed five-page installer tutorial in a ViewPager with a tab-dot indicator, and offers
 * two ways out: a skip link and two video buttons. The pager adapter keeps references to the
 * second and third pages as they are created or restored. The page-change listener uses those
 * references to stop both of those pages' videos whenever any page is selected. Skipping sets a
 * "viewed" preference and opens the function-selection screen. Each video button opens the video
 * player with a fixed stream address, but only when a network connection is up.
 */
package com.pelvilor.manythingviewer.Activities.InstallerScreens;

import app.account.AccountManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.installer.pages.TutorialFragment;
import app.installer.pages.TutorialPage1Fragment;
import app.installer.pages.TutorialPage2Fragment;
import app.installer.pages.TutorialPage3Fragment;
import app.installer.pages.TutorialPage4Fragment;
import app.installer.pages.TutorialPage5Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Activities.ActivityVideoPlayer;
import com.pelvilor.manythingviewer.R;

import app.poll.HeaderView;

/**
 * Kept on the back stack when skip or a video button starts another activity, because no path here
 * calls finish.
 */
public class InstallerTutorialActivity extends FragmentActivity
{
    /**
     * Both references stay null until the adapter creates or restores pages 1 and 2 (zero-based),
     * so every use must check for null.
     */
    public TutorialFragment page2Fragment;
    public TutorialFragment page3Fragment;

    public final boolean isOnline()
    {
        // Asks the system connectivity service for the currently active network.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Returns false when there is no active network at all (null info) as well as when one
        // exists but is not connected.
        return netInfo != null && netInfo.isConnected();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Show the up button in the action bar
        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_installer_tutorial);

        // Wraps the shared header layout. The back button is hidden but still keeps its space,
        // since INVISIBLE, unlike GONE, still takes part in layout.
        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);

        if (headerView.backButtonHolder != null)
        {
            headerView.backButtonHolder.setVisibility(View.INVISIBLE);
        }

        headerView.setTitleVisibility(View.VISIBLE);
        if (headerView.titleEdit != null)
        {
            headerView.titleEdit.setText("Installer Intro");
        }

        // Set up tutorial pager
        ViewPager viewPager = findViewById(R.id.installerTutorialViewPager);
        // The adapter writes page2Fragment and page3Fragment, so it must be set before the
        // listener below can stop any video.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout indicator = findViewById(R.id.tabLayoutDots);
        // Builds one tab per adapter page, giving five dots that follow the pager position.
        indicator.setupWithViewPager(viewPager);

        TextView skipText = findViewById(R.id.skipTextView);
        // The bitwise OR adds underlining while keeping any paint flags the view already had.
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(skipClickListener);
    }

    /**
     * Stops both tracked videos on every page selection, whatever the old and new pages are. For
     * example, moving from index 3 to index 4 still calls stopVideo on pages 1 and 2 if they
     * exist.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            if (page2Fragment != null)
            {
                page2Fragment.stopVideo();
            }
            if (page3Fragment != null)
            {
                page3Fragment.stopVideo();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}

    };

    public View.OnClickListener skipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Stores the flag through the shared preferences editor under the key
            // "tutorialScreenViewed".
            AccountManager.instance.prefsEditor.putBoolean("tutorialScreenViewed", true);

            Intent i = new Intent(InstallerTutorialActivity.this, ActivitySelectFunction.class);
            startActivity(i);
        }
    };

    /**
     * Does nothing when offline: no player is opened and no message is shown.
     */
    public void playVideo1(View v)
    {
        if (isOnline())
        {
            String url = "https://assetcdn.example/tutorials/partner-programme/partner.m3u8";

            Intent i = new Intent(this, ActivityVideoPlayer.class);
            // The stream address travels to the player under the extra key "url".
            i.putExtra("url", url);
            startActivity(i);
        }

    }

    public void playVideo2(View v)
    {
        if (isOnline())
        {
            String url = "https://assetcdn.example/tutorials/hikvision/hikvision.m3u8";

            Intent i = new Intent(this, ActivityVideoPlayer.class);
            i.putExtra("url", url);
            startActivity(i);
        }
    }


    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for a
     * position yet. A fragment that was restored skips getItem, so instantiateItem also captures
     * the references.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter
    {
        public TutorialPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }


        @Override
        public Fragment getItem(int pos)
        {
            TutorialFragment fragment;
            // The default branch falls back to page 1, but getCount keeps pos within 0 to 4, so
            // each real position has its own case.
            switch (pos) {
            case 0:
                fragment = new TutorialPage1Fragment();
                break;
            case 1:
                fragment = new TutorialPage2Fragment();
                page2Fragment = fragment;
                break;
            case 2:
                fragment = new TutorialPage3Fragment();
                page3Fragment = fragment;
                break;
            case 3:
                fragment = new TutorialPage4Fragment();
                break;
            case 4:
                fragment = new TutorialPage5Fragment();
                break;
            default:
                fragment = new TutorialPage1Fragment();
                break;
            }

            return fragment;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int pos)
        {
            // The superclass returns either the existing fragment or the one made by getItem.
            // Assigning from it keeps the fields pointing at the fragment that is actually
            // attached.
            Object item = super.instantiateItem(container, pos);
            if (pos == 1)
            {
                page2Fragment = (TutorialFragment) item;
            }
            else if (pos == 2)
            {
                page3Fragment = (TutorialFragment) item;
            }
            return item;
        }


        @Override
        public int getCount()
        {
            // Must match the cases 0 to 4 in getItem. Raising it without adding a case would show
            // page 1 again.
            return 5;
        }
    }

}
