/*
 * Holds an image target's view through a WeakReference, so the target does not keep the view
 * alive, and puts drawables into it. setDrawable applies a drawable only on the main thread and
 * only while the view still exists, and returns whether it did. getTargetHash identifies the
 * target by its view while the view lives.
 */
package app.imageloading;

import com.nostra13.universalimageloader.utils.L;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewTarget implements ImageTarget {
    public boolean isValid;
    public Reference<View> viewReference;

    public ViewTarget(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        this.viewReference = new WeakReference<View>(view);
        this.isValid = true;
    }

    public int getTargetHash() {
        View view = viewReference.get();
        // Once the view is collected, this falls back to Object's identity hash, so a target's
        // hash changes at that point.
        return view == null ? super.hashCode() : view.hashCode();
    }

    public boolean setDrawable(Drawable drawable) {
        // Views may only be changed on the main thread. From any other thread nothing is set, and
        // the method returns false.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View view = this.viewReference.get();
            if (view != null) {
                // The constructor accepts any View, but this cast needs an ImageView; any other
                // view type throws ClassCastException here.
                ImageView imageView = (ImageView) view;
                imageView.setImageDrawable(drawable);
                // An AnimationDrawable does not play by itself, so it is started once it is in the
                // view.
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
                return true;
            }
        } else {
            L.w("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
        }
        return false;
    }
}
