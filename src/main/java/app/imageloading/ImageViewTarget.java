/*
 * Wraps an ImageView as a ViewTarget and adds a reflective reader for ImageView's own declared int
 * fields. getView returns the weakly held view, or null once it has been collected.
 */
package app.imageloading;

import com.nostra13.universalimageloader.utils.L;

import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class ImageViewTarget extends ViewTarget {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    // Get any int field from ImageView instance using reflection
    public static int getImageViewIntField(Object imageView, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(imageView);
            // Only values strictly between 0 and Integer.MAX_VALUE are kept. Any other value, or a
            // missing field or failed cast (which L.e logs), gives 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return value;
    }

    public View getView() {
        return (ImageView) viewReference.get();
    }
}
