/*
 * Shows one web page in a WebView, chosen by the integer "type" intent extra, which also sets the
 * header title and the webViewType used by back handling. Type -1 takes the title, URL and kind
 * from the extras instead. The WebViewClient dismisses the loading dialog once content is visible
 * and reloads when nothing became visible 500 ms after a load finished. It also runs pendingAction
 * a second after each finished load and returns the redirect URL as the activity result. Back
 * steps through web history where possible, and clearDataOnStart wipes stored web data on the next
 * creation only.
 */
package com.pelvilor.manythingviewer.Activities;

import app.poll.HeaderView;
import app.service.ServiceLocator;
import app.stream.AuthTaskRunner;
import app.account.AccountManager;
import app.account.AnalyticsLogger;
import timing.TimedAction;
import app.util.AppUtils;
import app.ui.BaseCameraActivity;
import media.DispatchRunnable;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class ActivityWebScreens extends BaseCameraActivity {

    /**
     * Static, so it outlives instances. When it is set, onCreate clears all web storage, cookies
     * and cache, then resets it so only one creation does the wipe.
     */
    public static boolean clearDataOnStart = false;

    /**
     * Guards the loading dialog so it is shown only while this is false; onCreate sets it right
     * after showing the dialog.
     */
    public boolean initialLoadDone;
    public WebView webView;
    /**
     * Page kind chosen by the switch. It usually equals the type extra, but types 16 and 17 store
     * 14, and type -1 stores the "webViewType" extra (0 when absent).
     */
    public int webViewType;
    /**
     * Set by onPageCommitVisible. onPageFinished checks it 500 ms later and reloads while it is
     * still false.
     */
    public boolean pageCommitted;
    /**
     * Set only for types 35 and 49. It runs on the UI thread one second after every finished load,
     * not just the first.
     */
    public Runnable pendingAction;

    @Override
    public void onBackPressed() {
        // Type 35 never steps back through web history. It starts an AuthTaskRunner, whose
        // callbacks do nothing here, and leaves the screen with the slide transition.
        if (webViewType == 35) {
            AuthTaskRunner authTaskRunner = new AuthTaskRunner(new AuthTaskRunner.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinished(boolean success) {
                }
            });

            authTaskRunner.start();

            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (webView.canGoBack()) {
            // Only types 0, 1, 2, 5, 6 and 7 log a click; every other type steps back without
            // logging.
            switch (webViewType) {
                case 0:
                    AnalyticsLogger.logButtonClick("faq_back_b");
                    break;

                case 1:
                    AnalyticsLogger.logButtonClick("terms_back_b");
                    break;

                case 2:
                    AnalyticsLogger.logButtonClick("forgot_password_back_b");
                    break;

                case 5:
                    AnalyticsLogger.logButtonClick("cloud_recording_back_b");
                    break;

                case 6:
                    AnalyticsLogger.logButtonClick("accessories_back_b");
                    break;

                case 7:
                    AnalyticsLogger.logButtonClick("ifttt_back_b");
                    break;
            }

            // Goes back one history step per press, and the activity stays open until canGoBack
            // turns false.
            webView.goBack();
        } else {
            // With no web history left, the screen closes with the same slide transition used for
            // type 35.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screens);

        Intent i = getIntent();
        Bundle data = i.getExtras();

        // The header's title field is filled by whichever switch branch runs below.
        HeaderView hv = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        hv.setTitleVisibility(View.VISIBLE);
        TextView titleEdit = hv.titleEdit;

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript and DOM storage are on for the pages loaded below; DOM storage is part of
        // what WebStorage.deleteAllData wipes when clearDataOnStart is set.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        final int type = data.getInt("type");

        // Runs before any page loads. It clears web storage, all cookies (flush writes the removal
        // to disk), the cache including disk files (true), form data, history and SSL choices,
        // then resets the flag.
        if (clearDataOnStart) {
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();

            clearDataOnStart = false;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible (WebView view, String url) {
                // Fires when the new page's content first becomes visible, which ends the loading
                // dialog and stops the delayed reload below.
                dismissDialog();
                pageCommitted = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The Handler is created on the UI thread, so both delays run there. A page that
                // finishes loading several times, such as after the reload below, runs
                // pendingAction each time.
                if (pendingAction != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(pendingAction);
                        }
                    }, 1000);
                }

                // Reload if nothing has become visible shortly after the page finished
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a load finishes at time t; if onPageCommitVisible has not fired
                        // by t + 500 ms, the page reloads, and the check repeats after each later
                        // finish. Once set, pageCommitted stays true for this instance, so later
                        // navigations are never reloaded.
                        if(!pageCommitted) {
                            webView.reload();
                        }
                    }
                },500);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error text and closes the dialog, since a failed load may never reach
                // onPageCommitVisible.
                Toast.makeText(ActivityWebScreens.this, description, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reaching the redirect URI hands the full URL back to the caller with RESULT_OK
                // and closes the screen; returning true keeps the WebView from loading it.
                if (url.contains(AccountManager.REDIRECT_URI)) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                } else if (url.contains(".pdf") && !url.contains("google.com")) {
                    webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
                    return true;
                }

                // Every other URL returns false, letting the WebView load it itself, whatever
                // clearDataOnStart holds.
                if (clearDataOnStart)
                    return false;

                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        // Show the loading dialog only on the first load
        if (!initialLoadDone) {
            // Closed by onPageCommitVisible or onReceivedError.
            showDialog("", "", 3);
            initialLoadDone = true;
        }
        // Reset before the load starts so the 500 ms check in onPageFinished applies to this load.
        pageCommitted = false;

        // Bundle.getInt returns 0 when "type" is missing, so a missing extra opens the FAQ page. A
        // value with no matching case loads nothing and leaves webViewType at 0.
        switch (data.getInt("type")) {
            // Caller-defined page whose kind comes from the "webViewType" extra. For example, -1
            // with webViewType 7 gets the ifttt_back_b log on back.
            case -1: {
                String title = data.getString("title", "");
                String url = data.getString("url", "");
                int customType = data.getInt("webViewType");
                titleEdit.setText(title);
                webView.loadUrl(url);
                webViewType = customType;
                break;
            }
            // Fixed FAQ address; most other branches look their URLs up as localized string
            // resources.
            case 0:
                titleEdit.setText(R.string.faq);

                webView.loadUrl("https://www.vendor.example/faqs.html?app=true");

                webViewType = 0;
                break;
            case 1: {
                titleEdit.setText(R.string.terms);
                String termsUrl = AppUtils.getLocalizedString(this, R.string.terms_url);
                webView.loadUrl(termsUrl);
                webViewType = 1;
                break;
            }
            // The terms variants from here through case 45 differ only in the string resource, and
            // each stores its own type except 16 and 17.
            case 12:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_epcom));

                webViewType = 12;
                break;
            case 14:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_cctv));

                webViewType = 14;
                break;
            // Stores 14, not 16, so anything keyed on webViewType treats this page as type 14.
            case 16:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_pro));

                webViewType = 14;
                break;
            // As in case 16, the kind recorded is 14.
            case 17:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_pro_manager));

                webViewType = 14;
                break;
            case 23:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_adesco));

                webViewType = 23;
                break;
            case 27:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_ssi));

                webViewType = 27;
                break;
            case 24:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_sitesec));

                webViewType = 24;
                break;
            case 30:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_ionodes));

                webViewType = 30;
                break;
            case 39:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_tronix));

                webViewType = 39;
                break;
            case 36:
                titleEdit.setText(R.string.terms);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.terms_url_videoloft));

                webViewType = 36;
                break;
            case 45:
                titleEdit.setText(R.string.terms);
                String termsChubbUrl = AppUtils.getLocalizedString(this, R.string.terms_url_chubb);
                webView.loadUrl(termsChubbUrl);
                webViewType = 45;
                break;
            // Forgot-password variants follow; only type 2 has a back-button log entry.
            case 2:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url));

                webViewType = 2;
                break;
            case 29:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_epcom));

                webViewType = 29;
                break;
            case 15:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_cctv));

                webViewType = 15;
                break;
            case 32:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_sitesec));

                webViewType = 32;
                break;
            case 33:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_ssi));

                webViewType = 33;
                break;
            case 34:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_ionodes));

                webViewType = 34;
                break;
            case 41:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_tronix));

                webViewType = 41;
                break;
            case 38:
                titleEdit.setText(R.string.forgotten_your_password);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.forgot_password_url_videoloft));

                webViewType = 38;
                break;
            case 47:
                titleEdit.setText(R.string.forgotten_your_password);
                String forgotPasswordUrl = AppUtils.getLocalizedString(this, R.string.forgot_password_url_chubb);
                webView.loadUrl(forgotPasswordUrl);
                webViewType = 47;
                break;
            // Privacy-policy variants, each recording its own type; none of them logs on back.
            case 18:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url));

                webViewType = 18;
                break;
            case 19:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_epcom));

                webViewType = 19;
                break;
            case 20:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_cctv));

                webViewType = 20;
                break;
            case 21:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_pro));

                webViewType = 21;
                break;
            case 22:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_pro_manager));

                webViewType = 22;
                break;
            case 25:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_adesco));

                webViewType = 25;
                break;
            case 28:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_ssi));

                webViewType = 28;
                break;
            case 26:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_sitesec));

                webViewType = 26;
                break;
            case 31:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_ionodes));

                webViewType = 31;
                break;
            case 40:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_tronix));

                webViewType = 40;
                break;
            case 37:
                titleEdit.setText(R.string.privacy_policy);
                webView.loadUrl(AppUtils.getLocalizedString(this, R.string.privacy_policy_url_videoloft));

                webViewType = 37;
                break;
            case 46:
                titleEdit.setText(R.string.privacy_policy);
                String privacyPolicyChubbUrl = AppUtils.getLocalizedString(this, R.string.privacy_policy_url_chubb);
                webView.loadUrl(privacyPolicyChubbUrl);
                webViewType = 46;
                break;
            case 4:
                // Type 4 has no back-button log entry.
                titleEdit.setText(R.string.activity_web_screens_stills_beta_title);

                webView.loadUrl("https://www.vendor.example/android-app-news.html");

                webViewType = 4;
                break;
            // Type 10 clears the title and paints the header dark grey; types 11 and 13 repeat the
            // same styling.
            case 10: {
                titleEdit.setText(null);
                int statusBarColor = getResources().getColor(R.color.pelvilor_dark_grey);
                hv.root.setBackgroundColor(statusBarColor);
                // KITKAT_WATCH is API 20, so this runs on API 21 and up, where setStatusBarColor
                // exists. The translucent flag must be cleared and the system-bar flag added for
                // the color to show.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    Window window = this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }
                webView.loadUrl("https://vendor.example/franchise.html");
                webViewType = 10;
                break;
            }
            // Pressing back on this type starts an AuthTaskRunner before leaving, and
            // pendingAction runs a TimedAction after each finished load.
            case 35:
                titleEdit.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.add_subscriber));

                webView.loadUrl("https://www.vendor.example/sign-in.html?redirect=new-subscriber&app=true");

                webViewType = 35;

                pendingAction = new TimedAction(this, 3);
                break;
            case 48:
                titleEdit.setText(AppUtils.getLocalizedString(this, R.string.get_started_upper_case));

                webView.loadUrl("https://app.provider.example/partner-register.html?app=true");

                webViewType = 48;
                break;
            case 49: {
                titleEdit.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.additional_users));
                // The URL comes from ServiceLocator rather than a resource, and the
                // DispatchRunnable below runs after each finished load.
                String additionalUserUrl = ServiceLocator.getInstance().getAdditionalUsersUrl();
                webView.loadUrl(additionalUserUrl);
                webViewType = 49;

                pendingAction = new DispatchRunnable(this, 4);
                break;
            }
            case 42:
                titleEdit.setText(R.string.purchase_cloud_adapter);

                String cloudAdapterUrl = AppUtils.getLocalizedString(this, R.string.purchase_cloud_adapter_url);
                webView.loadUrl(cloudAdapterUrl);
                webViewType = 42;
                break;
            case 43: {
                titleEdit.setText(R.string.direct_to_cloud_title);

                // The looked-up address is wrapped in the same embedded viewer used for .pdf
                // links, here before loading rather than on navigation.
                String directToCloudUrl = AppUtils.getLocalizedString(this, R.string.direct_to_cloud_url);
                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + directToCloudUrl);
                webViewType = 43;
                break;
            }
            // Uses the same viewer wrapping as case 43.
            case 44: {
                titleEdit.setText(R.string.cloud_and_recorder_title);

                String cloudAndRecorderUrl = AppUtils.getLocalizedString(this, R.string.cloud_and_recorder_url);
                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + cloudAndRecorderUrl);
                webViewType = 44;
                break;
            }
            // Types 8 and 3 load the same pricing page (3 with the www host) under different
            // titles.
            case 8:
                titleEdit.setText(R.string.activity_web_screens_plans_title);
                webView.loadUrl("https://vendor.example/android-pricing.html");

                webViewType = 8;
                break;
            case 5:
                titleEdit.setText(R.string.cloud_recording_upper);
                webView.loadUrl("https://vendor.example/cloud-recording.html?app=true");

                webViewType = 5;
                break;
            case 6:
                titleEdit.setText(R.string.accessories);
                webView.loadUrl("https://vendor.example/accessories.html?app=true");

                webViewType = 6;
                break;
            case 7:
                titleEdit.setText(R.string.ifttt);
                webView.loadUrl("https://vendor.example/ifttt.html?app=true");

                webViewType = 7;
                break;
            case 3:
                titleEdit.setText(R.string.activity_web_screens_pricing_title);
                webView.loadUrl("https://www.vendor.example/android-pricing.html");

                webViewType = 3;
                break;
            case 9:
                titleEdit.setText(R.string.activity_web_screens_upgrade_title);
                webView.loadUrl("https://vendor.example/product4.html");

                webViewType = 9;
                break;
            // Uses the same dark header styling as type 10.
            case 11: {
                titleEdit.setText(null);
                int statusBarColor = getResources().getColor(R.color.pelvilor_dark_grey);
                hv.root.setBackgroundColor(statusBarColor);
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    Window window = this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }

                webView.loadUrl("https://vendor.example/tell-an-installer.html?app=true");
                webViewType = 11;
                break;
            }
            // Uses the same dark header styling as types 10 and 11.
            case 13: {
                titleEdit.setText(null);
                int statusBarColor = getResources().getColor(R.color.pelvilor_dark_grey);
                hv.root.setBackgroundColor(statusBarColor);
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    Window window = this.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }
                webView.loadUrl("https://www.vendor.example/models.html");
                webViewType = 13;
                break;
            }
        }

        skipNextStop = true;
    }
}
