package app.camera;

import encoding.CodecParams;

import android.hardware.Camera;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Feeds each preview frame into the codec's input buffers.
 */
public class PreviewFrameQueue implements Camera.PreviewCallback {

    public final CameraController managerInstance;

    public long frameTime;

    public long frameNumber;

    public final CodecParams encoder;

    public ByteBuffer[] inputBuffers;

    public PreviewFrameQueue(final CameraController instance, final CodecParams encoder) {

        this.managerInstance = instance;
        this.encoder = encoder;
        frameTime = System.nanoTime() / 1000;
        frameNumber = 0;
        // The input buffer array is fetched once here, so the codec must already be started.
        inputBuffers = instance.codec.getInputBuffers();
    }

    public void onPreviewFrame(byte[] data, Camera camera) {

        if(data != null) {

            // A copy is kept because the original array goes back to the camera in finally and
            // will be overwritten.
            managerInstance.frameBuffer = data.clone();

        }

        frameTime = System.nanoTime() / 1000;

        // The increment tests the old value, so frameNumber cycles 0,1,2,3,4,0.
        if(frameNumber++ > 3)
            frameNumber = 0;

        try {

            // Waits up to 500000 µs, which is 0.5 s. A negative index means no buffer is free and
            // the frame is dropped.
            final int inputBufferIndex = managerInstance.codec.dequeueInputBuffer(500000l);

            if (inputBufferIndex >= 0) {
                ((Buffer) inputBuffers[inputBufferIndex]).clear();
                if (data != null) {
                    // Copies at most the buffer capacity. For example, capacity 1000 and data
                    // length 1500 copies 1000 bytes.
                    inputBuffers[inputBufferIndex].put(
                            encoder.convert(data),
                            0,
                            inputBuffers[inputBufferIndex].capacity() < data.length
                                    ?
                                    inputBuffers[inputBufferIndex].capacity()
                                    :
                                    data.length
                    );
                }

                // Size is the position after the put, so it is 0 when data was null. The timestamp
                // is in microseconds.
                managerInstance.codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        inputBuffers[inputBufferIndex].position(),
                        frameTime,
                        0
                );
            }
        } finally {

            // The buffer is returned to the camera even when queueing throws.
            managerInstance.camera.addCallbackBuffer(data);

        }

    }
}
