package app.camera.handlers;

import app.account.ApiClient;
import app.account.CameraDevice;
import app.stream.AuthTaskRunner;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a photo file to the server and deletes it afterwards.
 */
public class UploadThread extends Thread {
    public final CameraDevice request;
    public final String path;
    public final File file;

    /**
     * The camera argument is accepted but not stored.
     */
    public UploadThread(ActivityCamera camera, CameraDevice device, String path, File file) {
        this.request = device;
        this.path = path;
        this.file = file;
    }

    @Override
    public void run() {
        String fileType = "image/jpeg";

        try {
            // Sends the file as image/jpeg, with the device uid in an accompanying JSON object.
            ApiClient.postMultipart(request.serverAddress, this.path, this.file, fileType,
                    new JSONObject()
                            .put("uid", this.request.deviceId),
                    null, null, new AuthTaskRunner.Callback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinished(boolean challengeRequest) {
                            // Deletes the file when the upload finishes, whatever challengeRequest
                            // is.
                            file.delete();
                        }
                    });
        } catch (JSONException e1) {
        }
    }
}
