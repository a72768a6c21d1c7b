package com.pelvilor.manythingviewer.Activities;

import android.widget.ImageView;

import com.pelvilor.manythingviewer.Classes.AppState;
import com.pelvilor.manythingviewer.Classes.ImageConfig;

/**
 * Shows the camera's current still in the given view when a still id exists and the user is logged
 * in.
 */
final class StillImageRunnable implements Runnable {
  final ImageView view;

  StillImageRunnable(ActivityCoverFlowStream stream, ImageView imageView) {
    view = imageView;
  }

  @Override
  public final void run() {
    if (ActivityCoverFlowStream.getCamera().stillId != null
        && !ActivityCoverFlowStream.getCamera().stillId.isEmpty()
        && AppState.instance.isLoggedIn()) {
      // Path is baseUrl/getstill/uid/stillId/token; otherwise the view keeps whatever image it
      // already shows.
      final String url = ActivityCoverFlowStream.getCamera().baseUrl + "/getstill/" + ActivityCoverFlowStream.getCamera().uid
        + "/" + ActivityCoverFlowStream.getCamera().stillId + "/" + AppState.instance.token;
      ImageConfig.get().load(url, view);
    }
  }
}
