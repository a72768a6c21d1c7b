/*
 * Constructs a CaDeviceLookup, passing null as its only constructor argument.
 */
package app.onvif;

import app.device.CaDeviceLookup;

public class DefaultSession extends CaDeviceLookup {
    public DefaultSession() {
        super(null);
    }
}
