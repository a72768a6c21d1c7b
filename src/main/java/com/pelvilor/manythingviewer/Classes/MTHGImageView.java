package com.pelvilor.manythingviewer.Classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view whose height is its width divided by the 16:9 ratio.
 */
@SuppressLint("AppCompatCustomView")
public class MTHGImageView extends ImageView {

    public MTHGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, and the cast truncates: width 1920 gives 1080, and width
        // 1000 gives 562.
        setMeasuredDimension(w, (int) (w / 1.7777778f)); // width to height ratio of 16:9
    }
}
