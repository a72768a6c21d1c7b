/*
 * Progress bar that ignores any indeterminate drawable it is given and always installs the
 * circular progress drawable, recoloured as a gradient from the account's secondary colour to its
 * primary colour.
 */
package com.pelvilor.manythingviewer.Classes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelvilor.manythingviewer.R;

import app.session.AccountInfo;
import app.service.ServiceLocator;

/**
 * ProgressBar whose indeterminate drawable is always the circular progress shape, coloured from the account info.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        
        // The resource must be a rotate drawable wrapping a gradient shape; any other structure
        // makes one of the two casts throw.
        Drawable animatableDrawable = getResources().getDrawable(R.drawable.shape_videoloft_circular_progress_bar);
        Drawable rotateDrawable = ((RotateDrawable) animatableDrawable).getDrawable();
        ((GradientDrawable) rotateDrawable).setColors(new int[]{((AccountInfo) ServiceLocator.getAccountInfo()).colours.secondaryColor, ((AccountInfo) ServiceLocator.getAccountInfo()).colours.primaryColor});

        // The argument d is never used; the recoloured resource takes its place.
        super.setIndeterminateDrawable(animatableDrawable);
    }

}
