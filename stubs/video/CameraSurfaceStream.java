// Stand-in for libstreaming's H.263 camera stream (net.majorkernelpanic.streaming.video.H263Stream),
// as this app bundles it (package video). The camera handling is the app's own CameraController.
package video;

import android.media.MediaRecorder;

import app.camera.CameraController;

public class CameraSurfaceStream extends CameraController {
    public CameraSurfaceStream(int cameraFacing) {
        super(cameraFacing);
        videoEncoder = MediaRecorder.VideoEncoder.H263;
    }

    @Override
    public String getDescription() {
        return "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H263-1998/90000\r\n";
    }
}
