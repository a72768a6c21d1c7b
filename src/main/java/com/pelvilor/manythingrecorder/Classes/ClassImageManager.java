package com.pelvilor.manythingrecorder.Classes;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Keeps the last frame of the phone camera's preview, from which stills, thumbnails and the
 * detection zone picture are made.
 */
public class ClassImageManager {
    /** Where frames come from; 1 is the phone's own camera. */
    public static int sourceType = 0;
    /** 1 once a frame has been kept. */
    public static volatile int frameState = 0;
    public static volatile Bitmap lastFrame;

    public static void setFrame(Bitmap frame) {
        lastFrame = frame;
        frameState = frame != null ? 1 : 0;
    }

    /** A frame taller than wide turned a quarter clockwise, so that it lies landscape. */
    public static Bitmap rotate(Bitmap frame) {
        if (frame.getHeight() <= frame.getWidth()) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
    }
}
