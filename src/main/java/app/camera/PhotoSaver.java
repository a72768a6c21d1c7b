package app.camera;

import app.io.IoUtils;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.camera.handlers.UploadThread;
import app.ui.BaseCameraActivity;

import android.content.Context;
import android.hardware.Camera;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves each captured JPEG under the app's files directory and starts an upload of that file in a
 * background thread.
 */
public class PhotoSaver implements Camera.PictureCallback {

    public final CameraController managerInstance;

    public PhotoSaver(CameraController manager) {
        this.managerInstance = manager;
    }


    public void onPictureTaken(byte[] bytes, Camera camera) {

        File pictureFile = null;
        FileOutputStream fos = null;

        CameraController.CameraErrorListener camListener = managerInstance.errorListener;
        // The listener doubles as the context source and must be an ActivityCamera. With no
        // listener, nothing is saved or uploaded, but the preview is still restarted.
        if (camListener != null) {

            Context c = ((ActivityCamera) camListener).getApplicationContext();
            String pictureSaveDir = c.getFilesDir() + "/";
            // The file name is the capture time in milliseconds, so two captures in the same
            // millisecond share a file.
            pictureFile = new File(pictureSaveDir + System.currentTimeMillis() + ".jpg");

            try {

                fos = new FileOutputStream(pictureFile);
                fos.write(bytes);

                CameraDevice device = BaseCameraActivity.currentDevice;
                UploadThread uploadThread = new UploadThread((ActivityCamera) camListener,
                        device, "/hdstill?uid=" +
                        device.deviceId + "&token=" +
                        AccountManager.instance.authToken, pictureFile);
                uploadThread.start();

            } catch (FileNotFoundException e) {

                e.toString();

            } catch (IOException ex) {

                ex.toString();

            } finally {

                IoUtils.closeQuietly(fos);

            }

        }

        // Runs whether or not the save succeeded, because Android stops the preview after a
        // picture is taken.
        managerInstance.startPreviewSafely(0);
    }

}
