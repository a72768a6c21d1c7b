// Stand-in for libstreaming's GL preview view (net.majorkernelpanic.streaming.gl.SurfaceView), in the
// version this app bundles: it draws the camera preview, feeds the encoders' input surfaces and hands
// frames read back from the preview to its callback. Here it is a plain SurfaceView that draws
// nothing; the camera preview goes to its SurfaceTexture and no frame is read back.
package net.majorkernelpanic.streaming.gl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;

import java.util.ArrayList;

import packet.MediaCodecPacketizer;

public class SurfaceView extends android.view.SurfaceView {

    /** Receives the frames read back from the preview. */
    public interface b_2 {
        void onFrameAvailable(Bitmap frame);
    }

    /** An encoder input surface that the preview is drawn into. */
    public class a_2 {
        public final int width;
        public final int height;
        public final Surface surface;
        public final MediaCodecPacketizer packetizer;

        public a_2(int width, int height, Surface surface, MediaCodecPacketizer packetizer) {
            this.width = width;
            this.height = height;
            this.surface = surface;
            this.packetizer = packetizer;
        }
    }

    /** Size of the frames read back for the callback. */
    public int A;
    public int B;
    /** Size of the camera's video. */
    public int y;
    public int z;
    public ArrayList<a_2> p;
    public final Object J = new Object();
    /** True while the preview is drawn. */
    public volatile boolean r;
    /** Time of the last frame drawn. */
    public volatile long G;
    public b_2 w;
    public boolean portrait;
    public boolean frontFacingCamera;
    public int deviceRotation;
    public int shaderMode;
    public Activity activity;
    private SurfaceTexture surfaceTexture;

    public SurfaceView(Context context) {
        super(context);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void startGLThread() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
        }
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void removeMediaCodecSurface() {
        synchronized (J) {
            if (p != null) {
                p.clear();
            }
        }
    }

    public void setSurfaceViewCallback(b_2 callback) {
        w = callback;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setFrontFacingCamera(boolean frontFacingCamera) {
        this.frontFacingCamera = frontFacingCamera;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public void setShaderMode(int mode) {
        shaderMode = mode;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
