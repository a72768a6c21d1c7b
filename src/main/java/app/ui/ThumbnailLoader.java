package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.account.ImageLoaderHolder;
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
        if (!zones.initialized) {
            ub.d_2 loader = ImageLoaderHolder.getImageLoader();
            loader.f(
                    url,
                    new zb.b_2(zones.previewImage),
                    null,
                    new ac.a_2() {
                        @Override public void i(String s, View view) {
                            zones.initialized = false;
                        }

                        @Override public void c(String s, View view, c6.w0_2 failReason) {
                            zones.initialized = false;
                        }

                        @Override public void d(String s, View view) {
                            zones.initialized = true;
                        }

                        @Override public void a(String s, View view, final Bitmap bitmap) {
                            new Thread() {
                                @Override public void run() {
                                    boolean scaled = false;
                                    while (!scaled) {
                                        if (!zones.maskingSurface.layoutPending) {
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
