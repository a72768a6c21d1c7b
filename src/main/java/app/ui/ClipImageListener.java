package app.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

public class ClipImageListener extends g3.c_2 {

    public final ActivityPublicClipFlow mActivity;

    public ClipImageListener(ActivityPublicClipFlow activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void c(String imageUri, View view, c6.w0_2 failReason) {
        // 8 is View.GONE, so the bar is removed from the layout rather than just made invisible.
        mActivity.videoProgressBar.setVisibility(8);
    }

    @Override
    public void d(String imageUri, View view) {
        // Shows the nocamera placeholder image in the thumbnail.
        mActivity.thumbnailView.setImageResource(R.drawable.nocamera);
    }

}
