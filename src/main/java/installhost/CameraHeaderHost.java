package installhost;

import app.poll.HeaderView;

/**
 * Activity whose header bar the setup fragments retitle.
 */
public interface CameraHeaderHost {
    HeaderView getHeaderBar();
}
