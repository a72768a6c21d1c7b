package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

public class ImageLoadListener extends g3.c_2 {
    public final ActivityEventFlow activity;

    public ImageLoadListener(ActivityEventFlow activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // Width over height as a float. For example, 1280×720 gives about 1.78.
        activity.videoView.setViewAspectRatio((float) loadedImage.getWidth() / loadedImage.getHeight());
    }

    @Override
    public void c(String imageUri, View view, c6.w0_2 reason) {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void d(String imageUri, View view) {
        activity.thumbnailImage.setImageResource(R.drawable.nocamera);
    }
}
