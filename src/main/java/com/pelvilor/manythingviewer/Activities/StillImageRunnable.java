/*
 * Shows the camera's most recent still image. It reads the current device, builds the getstill URL
 * with the auth token, and hands it to the shared image loader, which fills the given ImageView.
 */
package com.pelvilor.manythingviewer.Activities;

import android.widget.ImageView;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.ImageLoaderHolder;
import app.ui.BaseCameraActivity;

final class StillImageRunnable implements Runnable {
  final ImageView view;

  StillImageRunnable(ActivityCoverFlowStream stream, ImageView imageView) {
    view = imageView;
  }

  @Override
  public final void run() {
    CameraDevice camera = BaseCameraActivity.currentDevice;
    // Loading is skipped when no still name is known or the token is not valid, because the URL
    // needs both.
    if (camera.lastStill != null
        && !camera.lastStill.isEmpty()
        && AccountManager.instance.isTokenValid()) {
      // Path is serverAddress/getstill/deviceId/lastStill/token; otherwise the view keeps whatever image it
      // already shows.
      final String url = camera.serverAddress + "/getstill/" + camera.deviceId
        + "/" + camera.lastStill + "/" + AccountManager.instance.authToken;
      ImageLoaderHolder.getImageLoader().displayImage(url, view);
    }
  }
}
