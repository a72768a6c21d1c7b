/*
 * Ignores the Intent's action and extras, so the owner's connectivity check runs for every
 * broadcast the receiver was registered for.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls {@link BaseCameraActivity#checkConnectivity()} whenever a broadcast arrives.
 */
public class SessionRefreshReceiver extends BroadcastReceiver {

    public final BaseCameraActivity owner;

    public SessionRefreshReceiver(BaseCameraActivity pOwner) {
        owner = pOwner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.checkConnectivity();
    }

}
