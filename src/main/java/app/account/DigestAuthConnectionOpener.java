/*
 * Opens image-download connections, adding HTTP Digest credentials for camera ISAPI URLs and plain
 * extra headers for everything else. For an ISAPI path the first request is sent straight away. On
 * a 401, its challenge is parsed, an Authorization value is built from the camera's credentials,
 * and a fresh, unsent connection carrying that header is returned. Other URLs just get the
 * caller's header map applied before return.
 */
package app.account;

import android.content.Context;

import app.device.CameraDevice;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import digest.ChallengeParser;
import digest.DigestAuthorization;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DigestAuthConnectionOpener  extends BaseImageDownloader {

    public DigestAuthConnectionOpener(Context context) {
        super(context);
    }

    @Override
    public HttpURLConnection createConnection(String url, Object params) throws IOException
    {

        HttpURLConnection conn = super.createConnection(url, params);

        // this validation should only occur for ISAPI host urls, not generic url
        boolean doauth = false;
        URL u = new URL(url);
        if (u.getPath().contains("/ISAPI")) {
            doauth = true;
        }

        if (doauth) {

            URL dummyurl = new URL(url);

            // For ISAPI URLs the extra argument must be a CameraDevice, otherwise this cast throws
            // ClassCastException.
            CameraDevice d = (CameraDevice) params;

            // Reading the response code sends the first, unauthenticated request; any status other
            // than 401 returns this already-answered connection unchanged.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                String authHeader = "";

                // look up the challenge header, ignoring the case of its name
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                List<String> challenges;
                if (headerFields.containsKey("WWW-Authenticate")) {
                    challenges = ChallengeParser.extract(headerFields.get("WWW-Authenticate"));
                } else {
                    challenges = Collections.emptyList();
                    for (String key : headerFields.keySet()) {
                        if ("WWW-Authenticate".equalsIgnoreCase(key)) {
                            challenges = ChallengeParser.extract(headerFields.get(key));
                            break;
                        }
                    }
                }

                DigestAuthorization b = DigestAuthorization.fromChallenges(challenges);

                b.setUsername(d.username2);
                b.setPassword(d.password);

                conn.disconnect();
                // A used HttpURLConnection cannot be sent again, so the authorized request goes
                // out on a new connection to the same URL.
                conn = (HttpURLConnection) dummyurl.openConnection();

                String path = conn.getURL().getFile();
                synchronized (b) {
                    // The digest covers GET on the path and query with an empty body. getFile
                    // keeps any query string.
                    authHeader = b.createAuthorization("GET", path, new byte[0]);
                }

                conn.setRequestProperty("Authorization", authHeader);
            }

        } else {

            // Here the argument is read as a map from header name to value; null adds nothing.
            Map<String, String> headerMap = (Map<String, String>) params;

            if (headerMap != null) {
                for (Map.Entry<String, String> e : headerMap.entrySet())
                    conn.setRequestProperty(e.getKey(), e.getValue());
            }

        }

        return conn;
    }

}
