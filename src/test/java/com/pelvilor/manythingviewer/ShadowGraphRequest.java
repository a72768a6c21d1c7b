package com.pelvilor.manythingviewer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the Facebook SDK's graph requests. The SDK opens each connection in chunked streaming mode, which
 * Android's HttpURLConnection ignores for a GET; the JDK's, which Robolectric uses, cannot send a GET in that mode at
 * all. The connection is opened here as the SDK opens it, without that mode.
 */
@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
