/*
 * Reacts to image-loading events for a HighResLoader's view. It shows a placeholder when loading
 * starts and fixes the view's size once a load completes. A failed load changes nothing, so the
 * placeholder stays.
 */
package app.account;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class ImageSizeListener extends SimpleImageLoadingListener {

    public final HighResLoader imageViewLoader;

    public ImageSizeListener(HighResLoader imageViewLoader) {
        this.imageViewLoader = imageViewLoader;
    }

    @Override
    public void onLoadingComplete(String imageLoadingUri, View view, Bitmap loadedImage) {
        // The 48 by 27 dp box, a 16:9 ratio, is converted to pixels with the display density; at
        // density 2.0 it becomes 96 by 54 pixels.
        imageViewLoader.imageView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, PelvilorApplication.appContext.getResources().getDisplayMetrics());
        imageViewLoader.imageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                27, PelvilorApplication.appContext.getResources().getDisplayMetrics());
        // Needed because editing the layout params alone does not re-measure the view.
        imageViewLoader.imageView.requestLayout();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        imageViewLoader.imageView.setImageResource(R.drawable.nocamera);
    }
}
