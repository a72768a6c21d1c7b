package app.onvif;

/**
 * simple value holder class
 */
public class ValueHolder {
    /**
     * Starts out null. sendSoap reads it as a destination URL.
     */
    public String value;

    public ValueHolder() {
    }
}
