package app.onvif.discovery;

public class HostEndpoint extends ServiceEndpoint {

    /**
     * Only url is kept. The other discovery fields are accepted but not stored.
     */
    public HostEndpoint(String url, String types, String metadata, String scopes, String xaddrs, String metadataVersion) {
        super(url, "", "");
    }
}
