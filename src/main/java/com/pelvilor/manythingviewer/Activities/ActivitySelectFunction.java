/*
 * Builds the main function menu. The constructor creates labelled rows whose Runnables open the
 * account, install, tools, advanced, terms and privacy screens. onCreate picks which rows to show,
 * sizes and fills the installer logo and powered-by image, and themes the buttons. The Tools and
 * Advanced rows go ahead only on an active, connected Wi-Fi network, as checked by
 * checkWifiConnected. The camera button first checks ActivityCamera.REQUIRED_PERMISSIONS; on API
 * 23 and up it requests them with code 0, and the answer arrives in onRequestPermissionsResult,
 * which either opens the camera or calls showPermissionDialog to offer the app's system settings
 * page. Shared state lives in AccountManager.instance and in BaseCameraActivity's static fields,
 * which several handlers set before starting the next activity.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ImageLoaderHolder;
import app.account.PopupDialogFragment;
import app.config.CacheOffsets;
import app.devices2.CustomListAdapter;
import app.permissions.PermissionRequester;
import app.service.ServiceLocator;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

/**
 * Function select menu.
 */
public class ActivitySelectFunction extends ActivityPelvilorActivity {

    public ListView optionList;

    /**
     * Rows built in the constructor, each pairing a label with the action for that row. onCreate
     * only chooses which rows go into the adapter and in what order.
     */
    public CustomListAdapter.ListItem accountItem;
    public CustomListAdapter.ListItem installItem;
    public CustomListAdapter.ListItem toolsItem;
    public CustomListAdapter.ListItem advancedItem;
    public CustomListAdapter.ListItem termsItem;
    public CustomListAdapter.ListItem privacyItem;

    /**
     * Built before onCreate, so labels come from PelvilorApplication.appContext rather than this
     * activity. The Runnables only use the activity when a row is clicked, after it is created.
     */
    public ActivitySelectFunction() {
        String billingString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.my_plan);
        String feedbackString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.support_and_tutorials);
        String tutorialSectionString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.account_and_support);
        String accountString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.account);
        // Opens the account menu. This is the only row that makes no analytics call and no Wi-Fi
        // check.
        accountItem = new CustomListAdapter.ListItem(accountString, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivitySelectFunction.this, ActivityAccountMenu.class));
            }
        });
        String parentalString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.accessories);
        String iftttString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ifttt);
        String referAFriendString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tell_a_friend);
        String addHikvisionCamerasString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.add_hikvision_cameras);
        String installSection2String = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_cloud_adapter);
        String installString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install);
        installItem = new CustomListAdapter.ListItem(installString, new Runnable() {
            @Override public void run() {
                // Device info and camera status are refreshed on a separate thread, so the next
                // screen opens at once and does not wait for that work to finish.
                new Thread() {
                    public void run() {
                        AccountManager accountManager = AccountManager.instance;
                        accountManager.refreshDeviceInfo();
                        accountManager.fetchCameraStatus(accountManager.visibleDevices);
                    }
                }.start();
                AnalyticsLogger.logButtonClick("menu_install_other");
                // The current account is set from findCurrentAccount before navigating, as the
                // tools and advanced rows also do.
                AccountManager.instance.setCurrentAccount(AccountManager.instance.findCurrentAccount());
	            Intent intent;
	            // Only managementType "i" leads to the installer manager menu, and that path also
	            // marks a cloud adapter install, not a DVR one. A null value takes the other branch.
	            if (AccountManager.instance.managementType!=null && AccountManager.instance.managementType.equals("i")) {
			        AccountManager.instance.installingDvr = false;
		            AccountManager.instance.installingCloudAdapter = true;
		            intent = new Intent(ActivitySelectFunction.this, ActivityInstallerManagerMenu2.class);
			        startActivity(intent);
	            } else {
			        intent = new Intent(ActivitySelectFunction.this, NetworkAgnosticActivity.class);
			        startActivity(intent);
	            }
            }
        });
        String purchaseCloudAdapterString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.purchase_cloud_adapter);
        String supportString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.work_for_pelvilor);
        String toolsString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tools);
        toolsItem = new CustomListAdapter.ListItem(toolsString, new Runnable() {
            @Override
            public void run() {
                // Without Wi-Fi, checkWifiConnected has already shown the notice, so the row
                // returns without logging or navigating.
                if (!checkWifiConnected(ActivitySelectFunction.this)) {
                    return;
                }
                AnalyticsLogger.logButtonClick("menu_tools");
                AccountManager.instance.setCurrentAccount(AccountManager.instance.findCurrentAccount());
                Intent tla = new Intent(ActivitySelectFunction.this, ActivityTools.class);
                startActivity(tla);
            }
        });
        String advancedString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.advanced);
        advancedItem = new CustomListAdapter.ListItem(advancedString, new Runnable() {
            @Override
            public void run() {
                // Same Wi-Fi gate as the tools row: with no Wi-Fi there is no log and no
                // navigation.
                if (!checkWifiConnected(ActivitySelectFunction.this)) {
                    return;
                }
                AnalyticsLogger.logButtonClick("menu_advanced");
                AccountManager.instance.setCurrentAccount(AccountManager.instance.findCurrentAccount());
                Intent tla = new Intent(ActivitySelectFunction.this, ActivityAdvanced.class);
                startActivity(tla);
            }
        });
        String manageString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.manage_cameras);
        String installDvrString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.install_dvr);
        String installIntroString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installer_intro);
        String termsString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.terms);
        termsItem = new CustomListAdapter.ListItem(termsString, new Runnable() {
            @Override
            public void run() {
                AnalyticsLogger.logButtonClick("menu_terms_b");
                // The terms and privacy rows open the same web screen and differ only in the type,
                // title, url and webViewType extras. The URL is read from ServiceLocator when the
                // row is clicked, not when the row is built.
                Intent tla = new Intent(ActivitySelectFunction.this, ActivityWebScreens.class);
                tla.putExtra("type", 14);
                // getString uses the activity's own resources here because this runs on click,
                // after the activity is created, unlike the labels built above from appContext.
                tla.putExtra("title", getString(R.string.terms));
                tla.putExtra("url", ServiceLocator.getInstance().getTermsUrl());
                tla.putExtra("webViewType", 1);
                startActivity(tla);
            }
        });
        String privacyString = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.privacy_policy);
        privacyItem = new CustomListAdapter.ListItem(privacyString, new Runnable() {
            @Override
            public void run() {
                AnalyticsLogger.logButtonClick("menu_privacy_policy_b");
                Intent tla = new Intent(ActivitySelectFunction.this, ActivityWebScreens.class);
                tla.putExtra("type", 20);
                tla.putExtra("title", getString(R.string.privacy_policy));
                tla.putExtra("url", ServiceLocator.getInstance().getPrivacyUrl());
                tla.putExtra("webViewType", 18);
                startActivity(tla);
            }
        });

    }

    /*
     * Verify that the Phone is connected to WiFi. Inform the user if it is not.
     * @return True if connected, false otherwise.
     */
    public static boolean checkWifiConnected(ActivitySelectFunction callerActivity) {
        // Static, but it needs a live activity: it reads the connectivity service from it and
        // shows the notice through it.
        ConnectivityManager mgr = (ConnectivityManager) callerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        // True only when there is an active network, it is connected, and its type is TYPE_WIFI.
        // Mobile data alone, or no network at all (null), gives false.
        boolean inWifi = activeNetwork != null &&
                activeNetwork.isConnected() &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        if (!inWifi) {
            // The dialog is shown only on failure, so callers just return on false without telling
            // the user again.
            callerActivity.showDialog(
                    AppUtils.getLocalizedString(callerActivity, R.string.wifi_required),
                    AppUtils.getLocalizedString(callerActivity, R.string.need_wifi_for_camera_discovery),
                    0
            );
        }
        return inWifi;
    }

    /**
     * Public, with a single View parameter, which is the shape a layout onClick attribute needs; v
     * is not used. It sets BaseCameraActivity.skipNextStop before starting the user list, as
     * openCamera does.
     */
    public void launchDeviceList(View v) {
        AnalyticsLogger.logButtonClick("menu_viewer_b");
        BaseCameraActivity.skipNextStop = true;
        Intent intent = new Intent(this, ActivitySelectUser.class);
        startActivity(intent);
    }

    public void logOut(View v) {
        AnalyticsLogger.logButtonClick("menu_log_out_b");
        // Clears app data first, then starts the welcome screen. This activity is not finished
        // here.
        AppUtils.resetAppData(getApplicationContext());
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    /**
     * Overrides back without calling super, so pressing back only logs the click and the menu
     * stays open.
     */
    @Override
    public void onBackPressed() {
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isSubscriptionActive()) {
            logOut(null);
        }

        // Colours are applied before super.onCreate and before any view is inflated.
        AccountManager.instance.applyColours(getBaseContext());

        // the base class is created before leaving early
        boolean portraitLocked = lockPortrait();

        super.onCreate(savedInstanceState);

        // super.onCreate must run on every path, since Android requires it. When lockPortrait()
        // returned true, no layout is set and the rest of setup is skipped.
        if (portraitLocked) {
            return;
        }

        setContentView(R.layout.activity_select_function);

        // Resets the shared session counter in BaseCameraActivity each time the menu is created.
        BaseCameraActivity.sessionCount = 1;
        AnalyticsLogger.logPageView("menu_v");

        optionList = (ListView) findViewById(R.id.optionList);

        // robotoLight is the italic typeface and robotoBold the bold one, both taken from AppUtils
        // by style.
        final Typeface robotoLight = AppUtils.getTypefaceForStyle(Typeface.ITALIC);
        final Typeface robotoBold = AppUtils.getTypefaceForStyle(Typeface.BOLD);

        TextView logoutText = (TextView) findViewById(R.id.logout);
        TextView viewerText = (TextView) findViewById(R.id.viewerButtonText);
        ImageView kidsImage = (ImageView) findViewById(R.id.kids);
        ImageView poweredByImageView = (ImageView) findViewById(R.id.poweredByPelvilor);
        final ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        TextView versionText = (TextView) findViewById(R.id.versionText);
        logoutText.setTypeface(robotoLight);
        viewerText.setTypeface(robotoLight);
        versionText.setTypeface(robotoBold);
        versionText.setTextColor(Color.parseColor("#999999"));
	    String displayVersion = "12.2.0 a(969)";
        versionText.setText(displayVersion);

        if (kidsImage != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                kidsImage.setVisibility(View.INVISIBLE);
                poweredByImageView.setVisibility(View.VISIBLE);
            } else {
                kidsImage.setVisibility(View.INVISIBLE);
                poweredByImageView.setVisibility(View.VISIBLE);
            }
        }

        // Insertion order is display order. Install and tools come first only when
        // CacheOffsets.SHOW_ADVANCED_MENU is set, giving six rows; otherwise account, terms,
        // privacy and advanced give four.
        ArrayList<CustomListAdapter.ListItem> list = new ArrayList<CustomListAdapter.ListItem>();

        if (CacheOffsets.SHOW_ADVANCED_MENU) {
            list.add(installItem);
            list.add(toolsItem);
        }

        list.add(accountItem);
        list.add(termsItem);
        list.add(privacyItem);
        list.add(advancedItem);

        CustomListAdapter listAdapter = new CustomListAdapter(this, list);
        optionList.setAdapter(listAdapter);

        TextView cameraButtonText = (TextView) findViewById(R.id.cameraButtonText);
        cameraButtonText.setTypeface(robotoLight);

        ((RelativeLayout) findViewById(R.id.redButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera needs every permission in ActivityCamera.REQUIRED_PERMISSIONS. From
                // API 23, permissions are asked for at run time, and request code 0 routes the
                // answer to onRequestPermissionsResult. Below that they are granted at install, so
                // a missing one can only be granted in settings, which is why the dialog is shown.
                if (!AppUtils.hasPermissions(ActivitySelectFunction.this, ActivityCamera.REQUIRED_PERMISSIONS)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionRequester.requestPermissions(ActivitySelectFunction.this, ActivityCamera.REQUIRED_PERMISSIONS, 0);
                    } else {
                        showPermissionDialog();
                    }
                } else {
                    openCamera();
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.background)).setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));

        // When the smartphone camera is off, the red button is removed with GONE, so it also takes
        // no layout space. Its click listener stays set but cannot be reached.
        if (!CacheOffsets.smartphoneCameraEnabled) {
            ((RelativeLayout) findViewById(R.id.redButton)).setVisibility(View.GONE);
        }

        // miniThing display code
        ((ImageView) findViewById(R.id.miniThing)).setVisibility(View.GONE);
        final ImageView installerLogo = ((ImageView) findViewById(R.id.installerLogo));
        installerLogo.setVisibility(View.VISIBLE);

        // A logo URL counts only when it is non-null, non-empty and not the literal text "null".
        // It is loaded with no delay and cached in memory and on disk; any other value falls back
        // to the bundled drawable.
        if (AccountManager.instance.installerLogo != null && !AccountManager.instance.installerLogo.isEmpty()
                && !AccountManager.instance.installerLogo.equals("null")) {

            ImageLoader imageFetcher = ImageLoaderHolder.getImageLoader();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.delayBeforeLoading(0);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            imageFetcher.displayImage(AccountManager.instance.installerLogo, installerLogo, optionsBuilder.build());
        } else {
            installerLogo.setImageDrawable(getResources().getDrawable(R.drawable.cctv_connect_logo));
        }

        int screenHeightPixels;
        float screenDensity;
        float screenHeightDp;

        Context context = getBaseContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
        screenHeightPixels = displayMetrics.heightPixels;
        screenDensity =  displayMetrics.density;
        String screenHeightDpString = String.valueOf(screenHeightDp);
        String screenHeightString = String.valueOf(screenHeightPixels);
        String screenDensityString = String.valueOf(screenDensity);
		// NOTE: this ratio sizes the logo to 1/x of the available height, and twice that in width
		float ratio = 5f;
        // The logo height is a fifth of the screen height in dp, multiplied back by density, so
        // scaledHeightDp is in pixels, as layout params expect, and the width is twice that.
        // Example: 1920 pixels at density 3.0 is 640 dp; 640 / 5 = 128, and 128 × 3 = 384 px high
        // and 768 px wide.
        float scaleFactor = screenHeightDp / ratio;
        float scaledHeightDp = scaleFactor * screenDensity;
        int idealWidthDp = (int) (2 * scaledHeightDp);
        installerLogo.getLayoutParams().width = idealWidthDp;
        installerLogo.getLayoutParams().height = (int)scaledHeightDp;

        // Needed because the layout params were changed in place, not through setLayoutParams.
        installerLogo.requestLayout();

        RelativeLayout redButton = (RelativeLayout) findViewById(R.id.continueButton);
        RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) redButton.getLayoutParams();
        // Anchors the continue button below the resized logo, so its position follows the logo's
        // new height.
        params.addRule(RelativeLayout.BELOW,  installerLogo.getId());
        redButton.setLayoutParams(params);

        // SET COLOUR AND SIZE OF THINGY IN LIST
        optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
        // Divider height is in pixels.
        optionList.setDividerHeight(2);

        // Looks up a drawable by name, first by distributor id and then by installer id, and
        // treats a result of zero or less as no match. For example, a distributorId of 42 looks
        // for id_42_powered.
        int powerByImageId = AppUtils.getIntConstant("id_" + AccountManager.instance.distributorId + "_powered", R.drawable.class);
        boolean poweredByThisInstaller = true;
        if (powerByImageId <= 0) {
            powerByImageId = AppUtils.getIntConstant("id_" + AccountManager.instance.installerId + "_powered", R.drawable.class);
            if (powerByImageId <= 0)
                poweredByThisInstaller = false;
        }

        // When neither id matches, the image is hidden with INVISIBLE, so it keeps its space in
        // the layout.
        if (poweredByThisInstaller) {
            if (poweredByImageView != null) {
                poweredByImageView.setVisibility(View.VISIBLE);
                poweredByImageView.setImageDrawable(getBaseContext().getResources().getDrawable(powerByImageId));
            }
        } else {
            if (poweredByImageView != null)
                poweredByImageView.setVisibility(View.INVISIBLE);
        }

        AppUtils.applyThemeToGroup((RelativeLayout) findViewById(R.id.continueButton), 0);
        AppUtils.applyThemeToGroup((RelativeLayout) findViewById(R.id.redButton), Color.parseColor("#e02d17"));
        AppUtils.applyThemeToGroup((RelativeLayout) findViewById(R.id.logoutButton), Color.parseColor("#424244"));

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 0 is the one the camera button passes, so only that request is handled and
        // others are ignored.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // Should we show an explanation?
                    if (!shouldShowRequestPermissionRationale(ActivityCamera.REQUIRED_PERMISSIONS[0]) || !shouldShowRequestPermissionRationale(ActivityCamera.REQUIRED_PERMISSIONS[1])) {
                        showPermissionDialog();
                    }

                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the background of each row view currently present. getCount counts adapter items,
        // not views, so getChildAt returns null past the visible children and those are skipped.
        if (optionList != null) {
            for (int i = 0; i < optionList.getCount(); i++) {
                if (null != optionList.getChildAt(i)) {
                    optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }

        // An installer signed into a subscriber account is sent back to the welcome screen with
        // app data cleared, and this check runs on every resume, not only on create.
        if (AccountManager.instance.installerInSubscriberAccount) {
            AppUtils.resetAppData(getApplicationContext());
            startActivity(new Intent(this, ActivityWelcomeScreen.class));
            return;
        }

    }

    public final void showPermissionDialog() {
        PopupDialogFragment.DialogCallback dialogCallback = new PopupDialogFragment.DialogCallback() {
            @Override
            public void onResult(int which) {
                // Only answer 0 acts, opening this app's system details page, where permissions
                // can be granted. Any other answer is ignored.
                switch (which) {
                    case 0: {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ActivitySelectFunction.this.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onShown() {
            }
        };

        showDialogWithListener(
                AppUtils.getLocalizedString(this, R.string.activity_select_permissions_required_title),
                AppUtils.getLocalizedString(this, R.string.activity_select_permissions_required_text),
                15, dialogCallback);
    }

    public final void openCamera() {
        AnalyticsLogger.logButtonClick("menu_camera_b");
        // Sets the shared skipNextStop flag before starting the camera, as launchDeviceList does,
        // and passes the type extra 1 to ActivityCamera.
        BaseCameraActivity.skipNextStop = true;
        Intent intent = new Intent(this, ActivityCamera.class).putExtra("type", 1);
        startActivity(intent);
    }

}
