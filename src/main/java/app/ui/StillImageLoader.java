/*
 * Builds the still image URL of the selected camera's most recent image and passes it, with the
 * target view, to the shared image loader. It does nothing when there is no image name or the
 * account token is not valid.
 */
package app.ui;

import android.widget.ImageView;

import app.account.AccountManager;
import app.account.ImageLoaderHolder;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

/**
 * Loads the most recent still image of the selected camera into the given view.
 */
public class StillImageLoader  implements Runnable {
    private final ImageView view;
    private final ActivityCoverFlowStream stream;

    public StillImageLoader(ActivityCoverFlowStream stream, ImageView view) {
        this.stream = stream;
        this.view = view;
    }

    @Override
    public void run() {
        if (AppHolder.selectedCamera.mostRecentImage == null) {
            return;
        }
        if (AppHolder.selectedCamera.mostRecentImage.isEmpty()) {
            return;
        }
        AccountManager accountManager = AccountManager.instance;
        if (!accountManager.isTokenValid()) {
            return;
        }

        // The URL has the shape serverUrl/getstill/deviceId/mostRecentImage/authToken, with the
        // token as the last path segment.
        String url = AppHolder.selectedCamera.serverUrl + "/getstill" + "/" + AppHolder.selectedCamera.deviceId + "/" +
                AppHolder.selectedCamera.mostRecentImage + "/" + accountManager.authToken;
        ub.d_2 loader = ImageLoaderHolder.getImageLoader();
        loader.c(url, view);
    }
}
