/*
 * Image loading listener for the public clip screen: shows the nocamera drawable in the thumbnail
 * when loading starts and removes the video progress bar from the layout if loading fails; a
 * successful load changes nothing.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

public class ClipImageListener extends SimpleImageLoadingListener {

    public final ActivityPublicClipFlow mActivity;

    public ClipImageListener(ActivityPublicClipFlow activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // GONE, so the bar is removed from the layout rather than just made invisible.
        mActivity.videoProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The placeholder stays until the loader replaces it with the loaded image.
        mActivity.thumbnailView.setImageResource(R.drawable.nocamera);
    }

}
