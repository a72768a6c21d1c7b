/*
 * Loads the detection zone preview image through Universal Image Loader and, once it arrives,
 * sizes the screen's views to the image's aspect ratio. The screen's initialized flag works as a
 * busy mark: a load starts only when it is false, the loader's start event sets it, and cancel,
 * failure and completion clear it so a later run can load again. Resizing waits on a background
 * thread until the masking surface reports that it is ready.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.account.ImageLoaderHolder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;

/**
 * Loads the preview image of the detection zone screen and resizes the views to the
 * image's aspect ratio once the masking surface allows it.
 */
public class ThumbnailLoader implements Runnable {
    private final String url;
    private final ActivitySetDetectionZones zones;

    public ThumbnailLoader(ActivitySetDetectionZones zones, String url) {
        this.zones = zones;
        this.url = url;
    }

    @Override
    public void run() {
        // A run while a load is in progress returns without doing anything.
        if (!zones.initialized) {
            ImageLoader loader = ImageLoaderHolder.getImageLoader();
            loader.displayImage(
                    url,
                    new ImageViewAware(zones.previewImage),
                    null,
                    new ImageLoadingListener() {
                        @Override public void onLoadingCancelled(String s, View view) {
                            zones.initialized = false;
                        }

                        @Override public void onLoadingFailed(String s, View view, FailReason failReason) {
                            zones.initialized = false;
                        }

                        @Override public void onLoadingStarted(String s, View view) {
                            zones.initialized = true;
                        }

                        @Override public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                            // The wait runs on its own thread so the loader's callback returns at
                            // once. The flag below is cleared before the resize has happened.
                            new Thread() {
                                @Override public void run() {
                                    boolean scaled = false;
                                    // Polls every 100 ms; the sleep also runs once more after the
                                    // resize.
                                    while (!scaled) {
                                        if (zones.maskingSurface.surfaceReady) {
                                            // Example: a 640 by 480 bitmap gives 640 / 480 =
                                            // 1.333.
                                            float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                                            ActivitySetDetectionZones.resizeViews(zones, aspectRatio);
                                            scaled = true;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                            }.start();
                            zones.initialized = false;
                        }
                    }, null);
        }
    }
}
