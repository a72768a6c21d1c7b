/*
 * Image loader callbacks for the event flow thumbnail: loading sets a placeholder image, a failure
 * hides the progress bar, and a loaded bitmap sets the video view's aspect ratio.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

public class ImageLoadListener extends SimpleImageLoadingListener {
    public final ActivityEventFlow activity;

    public ImageLoadListener(ActivityEventFlow activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Float division, so 1920 by 1080 gives about 1.78; the progress bar isn't touched on
        // success.
        activity.videoView.setViewAspectRatio((float) loadedImage.getWidth() / loadedImage.getHeight());
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        activity.thumbnailImage.setImageResource(R.drawable.nocamera);
    }
}
