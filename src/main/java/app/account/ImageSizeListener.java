package app.account;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;

import c6.ImageFailReason;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import g3.CacheOffsets;

public class ImageSizeListener extends CacheOffsets {

    public final HighResLoader imageViewLoader;

    public ImageSizeListener(HighResLoader imageViewLoader) {
        this.imageViewLoader = imageViewLoader;
    }

    @Override
    public void a(String imageLoadingUri, View view, Bitmap loadedImage) {
        imageViewLoader.imageView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, PelvilorApplication.appContext.getResources().getDisplayMetrics());
        imageViewLoader.imageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                27, PelvilorApplication.appContext.getResources().getDisplayMetrics());
        imageViewLoader.imageView.requestLayout();
    }

    @Override
    public void c(String imageUri, View view, ImageFailReason failReason) {
    }

    @Override
    public void d(String imageUri, View view) {
        imageViewLoader.imageView.setImageResource(R.drawable.nocamera);
    }
}
