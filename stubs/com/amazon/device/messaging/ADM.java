// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), which only Amazon devices
// provide: no ADM service runs here, so no registration id is ever issued.
package com.amazon.device.messaging;

import android.content.Context;

public final class ADM {
    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
