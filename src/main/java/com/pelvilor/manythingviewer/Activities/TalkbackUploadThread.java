/*
 * Uploads a recorded talk-back file off the UI thread as a video/mp4 multipart post to the
 * camera's server, with the uid in a JSON body, and reports back through TalkbackUploadCallback.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.ApiClient;
import app.account.CameraDevice;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class TalkbackUploadThread extends Thread {
  final CameraDevice camera;
  private final String url;
  private final File file;
  final TalkbackRecorderListener listener;

  TalkbackUploadThread(TalkbackRecorderListener talkbackRecorderListener, CameraDevice cam, String s, File talkFile) {
    listener = talkbackRecorderListener;
    camera = cam;
    url = s;
    file = talkFile;
  }

  @Override
  public final void run() {
    try {
      // Only JSONObject.put can throw the caught JSONException. In that case no post is made and
      // the callback never runs.
      ApiClient.postMultipart(camera.serverAddress, url, file, "video/mp4", new JSONObject().put("uid", camera.deviceId), null, null, new TalkbackUploadCallback(this));
    } catch (JSONException e) {
      // upload is skipped if the request body cannot be built
    }
  }
}
