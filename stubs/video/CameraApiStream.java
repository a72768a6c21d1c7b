// Stand-in for libstreaming's H.264 camera stream (net.majorkernelpanic.streaming.video.H264Stream),
// as this app bundles it (package video). The camera handling is the app's own CameraController.
package video;

import android.media.MediaRecorder;

import app.camera.CameraController;

public class CameraApiStream extends CameraController {
    public CameraApiStream(int cameraFacing) {
        super(cameraFacing);
        videoEncoder = MediaRecorder.VideoEncoder.H264;
    }

    @Override
    public String getDescription() {
        return "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
    }
}
