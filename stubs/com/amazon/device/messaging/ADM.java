// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), which only Amazon devices
// provide: no ADM service runs here, so no registration id is ever issued. The code compiles against it only
// (a compiler exclude in pom.xml): tests and the start run without it, as a phone that is not an Amazon one.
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
