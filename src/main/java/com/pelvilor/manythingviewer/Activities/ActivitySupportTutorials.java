/*
 * Shows the support screen: a header, the installer's logo, email address and phone number, and a
 * list of help titles that depends on the account type. onCreate records lastScreen as 0, drops
 * the two guide titles for installer accounts, then copies the remaining titles into an array for
 * StringListAdapter, with item clicks going to ItemClickHandler. Two methods taking a View reset
 * app data and go to the welcome screen or open user selection, and onResume recolors the list
 * rows that are laid out.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ImageLoaderHolder;
import app.devices2.StringListAdapter;
import app.poll.HeaderView;
import app.ui.ItemClickHandler;
import app.util.AppUtils;

import app.session.AccountInfo;
import app.session.InstallerAccount;
import app.service.ServiceLocator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The title list is built as the instance is created, before the activity has a context of its
 * own. Its strings therefore come from PelvilorApplication.appContext, which must already be set.
 */
public class ActivitySupportTutorials extends BaseCameraActivity {

    public HeaderView header;
    public ListView tutorialList;
    public Typeface typeface;

    // Build our ListView.
    public final ArrayList<String> tutorialTitles = new ArrayList<String>(
            Arrays.asList(
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tutorial_videos),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_recording_explained),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.direct_to_cloud_guide),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_and_recorder_guide),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.faq),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.contact_us),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.terms),
                    AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.privacy_policy)
            )
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean locked = lockPortrait();
        super.onCreate(savedInstanceState);
        if (locked) return;

        // Set the last screen to 0 and save that to storage.
        AccountManager.instance.prefsEditor.putInt("lastScreen", 0);
        AccountManager.instance.prefsEditor.commit();

        typeface = AppUtils.getTypefaceForStyle(1);
        setContentView(R.layout.activity_support_tutorials);

        // analytics page view
        AnalyticsLogger.logPageView("support_v");

        tutorialList = (ListView) findViewById(R.id.tutorialList);
        header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setTitleVisibility(View.VISIBLE);
        header.titleEdit.setText(R.string.support);

        // The located service must be an AccountInfo: null throws NullPointerException at the
        // check, any other type ClassCastException at the cast.
        AccountInfo accountInfo = (AccountInfo) ServiceLocator.get();
        Objects.requireNonNull(accountInfo);
        // Removal matches the first equal string, so it relies on the lookup returning the same
        // text as when the list was built; the ArrayList copy is what allows remove, as the
        // fixed-size Arrays.asList list would throw. For installers, FAQ and every later entry
        // move up two positions.
        if (accountInfo instanceof InstallerAccount) {
            tutorialTitles.remove(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.direct_to_cloud_guide));
            tutorialTitles.remove(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_and_recorder_guide));
        }

        String[] tutorialTitlesArray = new String[tutorialTitles.size()];
        tutorialTitlesArray = tutorialTitles.toArray(tutorialTitlesArray);
        StringListAdapter stringListAdapter = new StringListAdapter(this, tutorialTitlesArray);
        tutorialList.setAdapter(stringListAdapter);
        tutorialList.setOnItemClickListener(new ItemClickHandler(this, 1));

        // Set up background here.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.background);

        relativeLayout.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));

        // show the installer logo

        ImageView iv = (ImageView) findViewById(R.id.installerLogo);

        // The logo loads with no delay and is cached in memory and on disk for later visits; the
        // view is made visible at once, before the image arrives.
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        String installerLogo = AccountManager.instance.installerLogo;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        imageLoader.displayImage(installerLogo, iv, optionsBuilder.build());
        iv.setVisibility(View.VISIBLE);

        TextView installerEmail = (TextView) findViewById(R.id.installerEmail);
        // String concatenation turns a null email or phone number into the text null.
        installerEmail.setText(getString(R.string.e_) + AccountManager.instance.installerEmail);
        installerEmail.setTypeface(typeface);
        installerEmail.setVisibility(View.VISIBLE);

        TextView installerTelephone = (TextView) findViewById(R.id.installerTelephone);
        installerTelephone.setText(getString(R.string.t_) + AccountManager.instance.installerPhone);
        installerTelephone.setTypeface(typeface);
        installerTelephone.setVisibility(View.VISIBLE);

        ImageView catImageView = (ImageView) findViewById(R.id.cat);
        catImageView.setVisibility(View.GONE);

        tutorialList.setVisibility(View.GONE);

    }

    /**
     * Resets app data through AppUtils and opens the welcome screen; this activity is not finished
     * here.
     */
    public void logOut(View v) {
        AppUtils.resetAppData(this);
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    public void devicelist(View v) {
        startActivity(new Intent(this, ActivitySelectUser.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AnalyticsLogger.logButtonClick("support_back_b");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the colors in the list to orange.
        if (tutorialList != null) {
            // getChildAt indexes only the rows currently laid out, so higher positions return null
            // and are skipped.
            for (int i = 0; i < tutorialList.getCount(); i++) {
                if (tutorialList.getChildAt(i) != null) {
                    tutorialList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_orange));
                }
            }
        }
    }
}
