package app.service;

import app.account.AccountManager;
import app.session.AccountInfo;
import app.session.InstallerAccount;
import app.session.LimitedAccountInfo;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

/**
 * The app's settings for the screens (links, labels, colours) and the account that is signed in.
 * There is one instance at a time: an AccountInfo of the kind that the account data gives
 * (LimitedAccountInfo for the demo account, InstallerAccount for an installer, else AccountInfo).
 */
public class ServiceLocator {

    public static ServiceLocator instance;

    /** The screen the locator was last attached to; null before any screen attaches. */
    public Activity activity;
    /** The colours applied to the screens; AccountManager.applyColours rebuilds them on change. */
    public Colours colours = buildColours();

    /** The primary (button) and navigation colours, as text and as colour values. */
    public static class Colours {
        public final String primary;
        public final String navigation;
        public final int primaryColor;
        /** The navigation colour, the second colour of gradients. */
        public final int secondaryColor;

        public Colours(String primary, String navigation) {
            this.primary = primary;
            this.navigation = navigation;
            this.primaryColor = Color.parseColor(primary);
            this.secondaryColor = Color.parseColor(navigation);
        }
    }

    /**
     * The locator of the account signed in now. It is built again when the account data calls
     * for another kind of account, and after reset.
     */
    public static synchronized ServiceLocator getInstance() {
        AccountManager account = AccountManager.instance;
        ServiceLocator locator;
        if (isDemoAccount(account)) {
            locator = instance instanceof LimitedAccountInfo ? instance : new LimitedAccountInfo();
        } else if (account.prefs.getBoolean("ACCOUNT_IS_INSTALLER", false)) {
            locator = instance instanceof InstallerAccount ? instance : new InstallerAccount();
        } else {
            locator = instance != null && instance.getClass() == AccountInfo.class ? instance : new AccountInfo();
        }
        if (locator != instance && instance != null) {
            locator.activity = instance.activity;
        }
        instance = locator;
        return instance;
    }

    /** Same as getInstance. */
    public static ServiceLocator get() {
        return getInstance();
    }

    /** Same as getInstance. */
    public static ServiceLocator current() {
        return getInstance();
    }

    /** Same as getInstance. */
    public static ServiceLocator getAccount() {
        return getInstance();
    }

    /** Same as getInstance. */
    public static ServiceLocator getAccountInfo() {
        return getInstance();
    }

    /** True when the account signed in is the demo account that getSavedEmail names. */
    public static boolean isDemoAccount(AccountManager account) {
        String demoEmail = PelvilorApplication.appContext.getString(R.string.demo_email);
        return !demoEmail.isEmpty() && demoEmail.equalsIgnoreCase(account.email);
    }

    public Colours buildColours() {
        AccountManager account = AccountManager.instance;
        return new Colours(account.primaryColour, account.navColour);
    }

    public Context context() {
        return activity != null ? activity : PelvilorApplication.appContext;
    }

    /** Binds the locator to the screen that shows now. */
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /** Binds the locator to the log-in screen and takes the colours that it applied. */
    public void init(Activity activity) {
        attachActivity(activity);
        colours = buildColours();
    }

    /** Drops the instance, so that the next access builds it from the account data again. */
    public void reset() {
        synchronized (ServiceLocator.class) {
            if (instance == this) {
                instance = null;
            }
        }
        activity = null;
    }

    /** Clears the app data and the locator, and opens the welcome screen. */
    public void logout(Activity activity) {
        AppUtils.resetAppData(activity);
        reset();
        activity.startActivity(new Intent(activity, ActivityWelcomeScreen.class));
    }

    /**
     * True while the demo account's session runs: its screens then end the session (log out)
     * where they would open the function menu.
     */
    public boolean isActive() {
        return false;
    }

    /** Text from this app's own resources needs no brand wording changed, so it is returned as is. */
    public String localize(String text) {
        return text;
    }

    /** Colours a button group: with the given colour, or with the primary colour when it is 0. */
    public void applyTheme(ViewGroup viewGroup, int backgroundColor) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.setBackgroundColor(backgroundColor != 0 ? backgroundColor : colours.primaryColor);
    }

    public String getAppName() {
        return AppUtils.getAppLabel();
    }

    public String getTermsUrl() {
        return AppUtils.getLocalizedString(context(), R.string.terms_url);
    }

    public String getPrivacyUrl() {
        return AppUtils.getLocalizedString(context(), R.string.privacy_policy_url);
    }

    public String getForgotPasswordUrl() {
        return AppUtils.getLocalizedString(context(), R.string.forgot_password_url);
    }

    /** The web sign-in page that leads on to the account's additional users. */
    public String getAdditionalUsersUrl() {
        return "https://www.vendor.example/sign-in.html?redirect=additional-users&app=true";
    }

    public String getVideoQualityInfo() {
        return AppUtils.getLocalizedString(context(), R.string.video_quality_info);
    }

    /** The demo account's email, which the welcome screen's demo button signs in with. */
    public String getSavedEmail() {
        return PelvilorApplication.appContext.getString(R.string.demo_email);
    }

    /** The demo account's password. */
    public String getSavedPassword() {
        return PelvilorApplication.appContext.getString(R.string.demo_password);
    }

    /** Labels of the phone camera's encoder resolutions ("AndroidEncoderResolution"). */
    public String[] getEncoderLabels() {
        return new String[]{AppUtils.getLocalizedString(context(), R.string._320_240),
                AppUtils.getLocalizedString(context(), R.string._480_360),
                AppUtils.getLocalizedString(context(), R.string._640_480)};
    }

    /** Values matching getEncoderLabels by index. */
    public Object[] getEncoderValues() {
        return new String[]{"Level1", "Level2", "Level3"};
    }
}
