package app.session;

import app.account.AccountManager;
import app.service.ServiceLocator;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

/**
 * The rights of the account signed in, read from the account data that AccountManager holds
 * (session token, subscription, the analytics flag of the login answer).
 */
public class AccountInfo extends ServiceLocator {

    /** True while a login has given this app a session token. */
    public boolean isSignedIn() {
        String authToken = AccountManager.instance.authToken;
        return authToken != null && !authToken.isEmpty();
    }

    /** A full account may change settings, cameras and events; the demo account may not. */
    public boolean isFullAccount() {
        return isSignedIn();
    }

    public boolean hasRealAccount() {
        return isFullAccount();
    }

    public boolean canEdit() {
        return isFullAccount();
    }

    public boolean canDeleteCameras() {
        return isFullAccount();
    }

    /** Alert rules run on the analytics that the login answer allows ("britetorAllowed"). */
    public boolean canUseAlertRules() {
        return isFullAccount() && AccountManager.instance.rekognitionAllowed;
    }

    /** True while the subscription's boost is a trial. */
    public boolean isTrial() {
        return "trial".equals(AccountManager.instance.subscription.boostType);
    }

    /** The phone camera of this app offers PTZ and two-way audio. */
    public boolean supportsPtz() {
        return true;
    }

    /** Labels of the recorder's video quality modes ("NVRMode"). */
    public String[] getNvrLabels() {
        return new String[]{AppUtils.getLocalizedString(context(), R.string.SD),
                AppUtils.getLocalizedString(context(), R.string._2MP)};
    }

    /** Values matching getNvrLabels by index. */
    public Object[] getNvrValues() {
        return new Integer[]{0, 1};
    }
}
