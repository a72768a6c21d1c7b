package app.session;

/**
 * The demo account: it may look at the demo cameras but change nothing, and its session ends
 * (logs out) where a signed-in user would reach the function menu.
 */
public class LimitedAccountInfo extends AccountInfo {

    @Override
    public boolean isSignedIn() {
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
