package app.account;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Closes, off the calling thread, every connection that ApiClient still holds open, so that no
 * request of the ended session finishes after a logout.
 */
public class SessionCleanupThread extends Thread {

    @Override
    public void run() {
        // A copy, because closeConnection removes each entry from the map.
        ArrayList<HttpURLConnection> open = new ArrayList<>(ApiClient.connections.values());
        for (HttpURLConnection connection : open) {
            ApiClient.closeConnection(connection);
        }
    }
}
