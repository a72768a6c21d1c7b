/*
 * Base class for discovered endpoints, ordered by their url string.
 */
package app.onvif.discovery;

import java.util.Locale;

public abstract class ServiceEndpoint implements Comparable {

    /**
     * Service address, always with an http or https scheme.
     */
    public String url;

    public String label;

    public ServiceEndpoint(String url, String label, String section) {
        this.url = (!url.startsWith("http://") &&
                !url.startsWith("https://")) ?
                String.format(Locale.getDefault(), "http://%s", url) :
                url;
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException when compared with an object that is not an endpoint.
        ServiceEndpoint otherEndpoint = (ServiceEndpoint) other;
        return this.url.compareTo(otherEndpoint.url);
    }
}
