/*
 * Forwards a network-state change to the camera service's UI listener, which must be an
 * ActivityCamera for the cast to succeed.
 */
package app.camera.tasks;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public class NotifyActivityErrorTask implements Runnable {

    public final CameraService cameraService;

    public NotifyActivityErrorTask(CameraService cameraService, int orientation, Exception e) {
        this.cameraService = cameraService;
    }

    @Override
    public void run() {
        // Nothing happens when uiListener is null; a listener of any other type makes the cast
        // throw ClassCastException.
        if(cameraService.uiListener != null){ 
            ((ActivityCamera) cameraService.uiListener).onNetworkStateChanged();
        }
    }
}
