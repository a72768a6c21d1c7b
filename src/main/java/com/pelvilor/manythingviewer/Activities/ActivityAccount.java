/*
 * Fills the account plan screen from AccountManager.instance and its subscription, then composes a
 * one-line plan summary. When a plan change or boost expiry applies, it also shows a "changing on"
 * date in the gray header. onCreate binds views, texts and typefaces and loads the installer logo
 * through Universal Image Loader, then calls updatePlanText. updatePlanText sets up the month and
 * year formats in fields before calling showChangeDate, which reads them. getCloudStatusText turns
 * the plan's maximum recording age into a live, hours or days label, used both for the cloud text
 * and for the summary.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AccountPlan;
import app.account.ImageLoaderHolder;
import app.poll.HeaderView;
import app.util.AppUtils;

import app.format.CountFormatter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActivityAccount extends ActivityPelvilorActivity {
    /**
     * Suffixes are indexed directly by day of month, so a parsed day reads indexes 1 to 31 and
     * never index 0. Days 21, 22, 23 and 31 get st, nd, rd and st. For example, day 22 gives
     * "22nd".
     */
    public static String[] daySuffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};
    /**
     * Static, so it keeps the maxDevices value from the last updatePlanText call even after this
     * screen closes.
     */
    public static int cameraCount = 0;
    public Typeface titleTypeface = null;
    public Typeface regularTypeface = null;
    public Typeface boldTypeface = null;
    public TextView planText = null;
    public TextView accountNameText = null;
    public TextView licencesText = null;
    public TextView cloudText = null;
    public TextView camerasText = null;
    public LinearLayout grayHeader = null;
    public TextView changeDateText = null;
    /**
     * Set once changeDateText has been added to grayHeader, so it is added only once.
     */
    public boolean changeDateShown = false;
    public TextView recordingOptionsText = null;
    public TextView providerText = null;
    public ImageView installerLogo = null;
    public TextView installerNameText = null;
    public TextView installerEmailText = null;
    public TextView installerTelephoneText = null;
    public SimpleDateFormat monthFormat = null;
    public SimpleDateFormat yearFormat = null;
    public String subscriptionType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When lockPortrait returns true, all setup below is skipped, so every view field stays
        // null and updatePlanText is not called.
        boolean locked = lockPortrait();
        super.onCreate(savedInstanceState);
        if (!locked) {
            setContentView(R.layout.activity_account);
            this.titleTypeface = AppUtils.getTypefaceForStyle(2);
            this.regularTypeface = AppUtils.getTypefaceForStyle(1);
            this.boldTypeface = AppUtils.getTypefaceForStyle(0);
            HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
            header.setTitleVisibility(0);
            header.titleEdit.setText(R.string.my_plan);
            this.grayHeader = (LinearLayout) findViewById(R.id.grayHeader);
            LinearLayout grayHeaderContainer = (LinearLayout) findViewById(R.id.grayHeaderContainer);
            this.planText = (TextView) findViewById(R.id.textPlan);
            this.planText.setTypeface(this.boldTypeface);
            this.accountNameText = (TextView) findViewById(R.id.accountName);
            TextView textView = this.accountNameText;
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.username_));
            sb.append(" ");
            AccountManager accountManager = AccountManager.instance;
            sb.append(accountManager.email);
            textView.setText(sb.toString());
            this.accountNameText.setTypeface(this.regularTypeface);
            this.licencesText = (TextView) findViewById(R.id.accountLicences);
            TextView textView2 = this.licencesText;
            StringBuilder sb2 = new StringBuilder();
            sb2.append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.licences));
            sb2.append("\n");
            AccountManager accountManager2 = AccountManager.instance;
            sb2.append(CountFormatter.format(accountManager2.license));
            textView2.setText(sb2.toString());
            this.licencesText.setTypeface(this.regularTypeface);
            this.cloudText = (TextView) findViewById(R.id.cloudText);
            // This text and the camerasText below are replaced further down, so the texts set here
            // are not the ones finally shown.
            this.cloudText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_) + " " + getCloudStatusText(false));
            this.cloudText.setTypeface(this.regularTypeface);
            this.camerasText = (TextView) findViewById(R.id.camerasText);
            TextView textView3 = this.camerasText;
            StringBuilder sb3 = new StringBuilder();
            sb3.append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cameras_));
            sb3.append(" ");
            AccountManager accountManager3 = AccountManager.instance;
            sb3.append(accountManager3.subscription.maxDevices);
            textView3.setText(sb3.toString());
            this.camerasText.setTypeface(this.regularTypeface);
            // The gray header, which later receives the change date text, starts
            // hidden and is shown when the date is added.
            this.grayHeader.setVisibility(View.GONE);
            // This overwrites the earlier texts. cloudText now shows the device count under the
            // cloud_cameras_ label, and camerasText shows the cloud length from
            // getCloudStatusText(false).
            TextView textView4 = this.cloudText;
            StringBuilder sb4 = new StringBuilder();
            sb4.append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_cameras_));
            sb4.append(" ");
            AccountManager accountManager4 = AccountManager.instance;
            sb4.append(accountManager4.subscription.maxDevices);
            textView4.setText(sb4.toString());
            TextView textView5 = this.camerasText;
            StringBuilder sb5 = new StringBuilder();
            sb5.append(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_length_));
            sb5.append(" ");
            sb5.append(getCloudStatusText(false));
            textView5.setText(sb5.toString());
            RelativeLayout resetPasswordButton = (RelativeLayout) findViewById(R.id.resetPasswordButton);
            AppUtils.applyThemeToGroup(resetPasswordButton, 0);
            ((TextView) findViewById(R.id.resetPasswordText)).setTypeface(this.titleTypeface);
            this.recordingOptionsText = (TextView) findViewById(R.id.cloudRecordingOptionsText);
            this.recordingOptionsText.setText(R.string.change_plan_contact_installer);
            this.recordingOptionsText.setTypeface(this.regularTypeface);
            this.providerText = (TextView) findViewById(R.id.installerProvider);
            this.providerText.setText(R.string.provider);
            this.providerText.setTypeface(this.regularTypeface);
            this.installerLogo = (ImageView) findViewById(R.id.installerLogo);
            // The logo URL comes straight from AccountManager. displayImage loads it
            // asynchronously with no delay and caches it in memory and on disk, so reopening the
            // screen can reuse it.
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            AccountManager accountManager5 = AccountManager.instance;
            String str = accountManager5.installerLogo;
            ImageView imageView = this.installerLogo;
            DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
            imageOptionsBuilder.delayBeforeLoading(0);
            imageOptionsBuilder.cacheInMemory(true);
            imageOptionsBuilder.cacheOnDisk(true);
            imageLoader.displayImage(str, imageView, imageOptionsBuilder.build());
            AccountManager accountManager6 = AccountManager.instance;
            // Each installer row is shown only when its AccountManager value is non-null. An empty
            // value or the text "null" still shows the row, with an empty name or the
            // not-available string for email and phone.
            if (accountManager6.installerName != null) {
                this.installerNameText = (TextView) findViewById(R.id.installerName);
                TextView textView6 = this.installerNameText;
                AccountManager accountManager7 = AccountManager.instance;
                textView6.setText(valueOrDefault(accountManager7.installerName, ""));
                this.installerNameText.setTypeface(this.regularTypeface);
            } else {
                // INVISIBLE, so a missing installer field keeps its layout space.
                findViewById(R.id.installerName).setVisibility(View.INVISIBLE);
            }
            AccountManager accountManager8 = AccountManager.instance;
            if (accountManager8.installerEmail != null) {
                this.installerEmailText = (TextView) findViewById(R.id.installerEmail);
                TextView textView7 = this.installerEmailText;
                StringBuilder sb6 = new StringBuilder();
                sb6.append(getString(R.string.e_));
                sb6.append(" ");
                AccountManager accountManager9 = AccountManager.instance;
                sb6.append(valueOrDefault(accountManager9.installerEmail, getString(R.string.activity_account_data_not_available)));
                textView7.setText(sb6.toString());
                this.installerEmailText.setTypeface(this.regularTypeface);
            } else {
                findViewById(R.id.installerEmail).setVisibility(View.INVISIBLE);
            }
            AccountManager accountManager10 = AccountManager.instance;
            if (accountManager10.installerPhone != null) {
                this.installerTelephoneText = (TextView) findViewById(R.id.installerTelephone);
                TextView textView8 = this.installerTelephoneText;
                StringBuilder sb7 = new StringBuilder();
                sb7.append(getString(R.string.t_));
                sb7.append(" ");
                AccountManager accountManager11 = AccountManager.instance;
                sb7.append(valueOrDefault(accountManager11.installerPhone, getString(R.string.activity_account_data_not_available)));
                textView8.setText(sb7.toString());
                this.installerTelephoneText.setTypeface(this.regularTypeface);
            } else {
                findViewById(R.id.installerTelephone).setVisibility(View.INVISIBLE);
            }
            // Created here but attached to grayHeader only by showChangeDate; updatePlanText
            // styles it, so it must exist before that call.
            this.changeDateText = new TextView(this);
            try {
                // Any failure while building the summary is printed, and the rest of the screen
                // stays as set above.
                updatePlanText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats null, empty and the literal string "null" alike. For example, valueOrDefault("null",
     * "n/a") returns "n/a", while "abc" comes back unchanged.
     */
    public final String valueOrDefault(String value, String defaultValue) {
        return (value == null || value.isEmpty() || value.equals("null")) ? defaultValue : value;
    }

    public final String getCloudStatusText(boolean forPlanSummary) {
        AccountManager accountManager = AccountManager.instance;
        AccountPlan plan = accountManager.subscription;
        // Truncating division turns milliseconds into whole hours and days. For example, 259200000
        // ms gives 72 hours and 3 days, so the days label says 3. 7200000 ms gives 2 hours, which
        // falls under the live-streaming cutoff of 4 hours or less.
        long hours = plan.effectiveMaxAge / 1000L / 60L / 60L;
        long days = hours / 24L;
        // The summary branch fills a %llu placeholder and the other branch fills %d. If a resource
        // lacks the matching token, replace changes nothing and the number is left out.
        if (forPlanSummary) {
            if (hours <= 4L) {
                return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.live_streaming);
            }
            // From 5 to 47 whole hours the label is in hours. 48 hours and above switch to days;
            // for example, 172800000 ms is 48 hours, shown as 2 days.
            if (hours < 48L) {
                return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_hours_recording).replace("%llu", Long.toString(hours));
            }
            // A trial without any cloud days left only mentions cloud recording
            if (plan.boostType.equals("trial") && accountManager.subscription.maxAge / 86400000L <= 0L) {
                // Reached only with 48 or more effective hours. The trial test reads maxAge rather
                // than effectiveMaxAge, and any maxAge under 86400000 ms truncates to zero days.
                return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_recording);
            }
            return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_days_cloud_recording).replace("%llu", Long.toString(days));
        }
        if (hours <= 4L) {
            return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.live_streaming);
        }
        if (hours < 48L) {
            return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_hours).replace("%d", Long.toString(hours));
        }
        return AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_days).replace("%d", Long.toString(days));
    }

    public final void updatePlanText() {
        // A count of 1 uses the single-camera resource with its ", %s" cut out, and 0 uses the
        // unlimited text. Any other count goes into %1$ld, with ", %2$s" cut out. The summary from
        // getCloudStatusText(true) follows after ", ". For example, 4 cameras with 168 effective
        // hours gives the 4-camera text, a comma, then the 7-day cloud recording text.
        cameraCount = AccountManager.instance.subscription.maxDevices;
        this.planText.setText(new StringBuilder().append(cameraCount == 1 ? AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_camera_value).replace(", %s", "") : cameraCount == 0 ? AppUtils.getLocalizedString(this, R.string.unlimited_cameras) : AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_cameras_value).replace("%1$ld", Integer.toString(cameraCount)).replace(", %2$s", "")).append(", ").append(getCloudStatusText(true)).toString());
        try {
            this.changeDateText.setTypeface(this.boldTypeface);
            // Copying planText's layout params makes the date line take the same layout settings
            // as the plan line.
            this.changeDateText.setLayoutParams(this.planText.getLayoutParams());
            this.changeDateText.setTextColor(-1);
            AccountManager accountManager = AccountManager.instance;
            // A rateValue above 6.0 picks the larger 23 sp text with 27 px top padding; otherwise
            // the text is 17 sp with 18 px padding.
            if (accountManager.rateValue > 6.0d) {
                this.changeDateText.setTextSize(23.0f);
                this.changeDateText.setPadding(0, 27, 0, 0);
            } else {
                this.changeDateText.setTextSize(17.0f);
                this.changeDateText.setPadding(0, 18, 0, 0);
            }
            TimeZone timezone = TimeZone.getDefault();
            // simpledate, monthFormat and yearFormat all use the device's default time zone.
            // monthFormat and yearFormat are kept in fields because showChangeDate reads them, so
            // they must be set before it runs.
            SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd");
            new SimpleDateFormat("MMMM dd yyyy");
            simpledate.setTimeZone(timezone);
            new SimpleDateFormat("d").setTimeZone(timezone);
            this.monthFormat = new SimpleDateFormat("MMMM");
            this.monthFormat.setTimeZone(timezone);
            this.yearFormat = new SimpleDateFormat("yyyy");
            this.yearFormat.setTimeZone(timezone);
            AccountManager accountManager2 = AccountManager.instance;
            this.subscriptionType = accountManager2.subscription.provider;
            AccountManager accountManager3 = AccountManager.instance;
            long boostTime = accountManager3.subscription.boostExpires;
            if (!this.subscriptionType.isEmpty() || !this.subscriptionType.equals(null) || this.subscriptionType != null) {
                AccountManager accountManager4 = AccountManager.instance;
                // For PayPal plans a date appears only when nextAccountLevel differs from
                // accountLevel. Other providers show the boost expiry, and only when boostExpires
                // is nonzero.
                if (accountManager4.subscription.provider.equals("paypal")) {
                    AccountManager accountManager5 = AccountManager.instance;
                    int level = accountManager5.subscription.accountLevel;
                    AccountManager accountManager6 = AccountManager.instance;
                    if (level != accountManager6.subscription.nextAccountLevel) {
                        AccountManager accountManager7 = AccountManager.instance;
                        // Splitting on "T" keeps only the date part of a timestamp shaped like
                        // yyyy-MM-ddTHH:mm:ss, which is the form simpledate parses.
                        String[] split = accountManager7.subscription.accountChangeDate.split("T");
                        String temp = split[0];
                        showChangeDate(split[0], simpledate);
                    }
                } else if (boostTime != 0) {
                    // boostExpires is used as epoch milliseconds. It is formatted to yyyy-MM-dd
                    // and parsed back by showChangeDate, so only its calendar day in the default
                    // time zone is kept.
                    Date tempDate = new Date(boostTime);
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").setTimeZone(TimeZone.getDefault());
                    showChangeDate(simpledate.format(tempDate), simpledate);
                }
            }
        } catch (Exception e) {
            // Any exception in this block is printed and leaves the change date unshown.
            e.printStackTrace();
        }
    }

    public final void showChangeDate(String newDate, SimpleDateFormat simpledate) {
        Date changeDate = null;
        try {
            if (newDate != null || !newDate.isEmpty() || !newDate.equals("null")) {
                // An unparsable string leaves changeDate null, and then nothing is shown.
                changeDate = simpledate.parse(newDate);
            }
        } catch (ParseException e) {
            e.getMessage();
        }
        if (changeDate != null) {
            SimpleDateFormat dayOfMonth = new SimpleDateFormat("d");
            // The "d" format uses the same default time zone as simpledate, so a date parsed at
            // local midnight keeps its day. That day indexes daySuffixes; for example, 3 gives
            // "3rd", placed between the month name and the year.
            int theDay = Integer.parseInt(dayOfMonth.format(changeDate));
            String temp = Integer.toString(theDay) + daySuffixes[theDay];
            String date = this.monthFormat.format(changeDate) + " " + temp + " " + this.yearFormat.format(changeDate);
            String changeOnDate = AppUtils.getLocalizedString(this, R.string.changing_on);
            this.changeDateText.setText(changeOnDate + " " + date);
            // A view can have only one parent, so adding changeDateText twice would throw. With
            // the flag, later calls only update the text of the view already in the header.
            if (!this.changeDateShown) {
                this.changeDateShown = true;
                this.grayHeader.addView(this.changeDateText);
                this.grayHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    public void openResetPasswordScreen(View view) {
        // The View argument is not used; the method only opens ActivityResetPassword.
        startActivity(new Intent(this, ActivityResetPassword.class));
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
    }
}
