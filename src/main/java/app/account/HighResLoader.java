/*
 * Wraps an ImageView for high-resolution loading and makes sure the directory for those images
 * exists under the app's files directory.
 */
package app.account;

import android.widget.ImageView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.File;

public class HighResLoader {

    public static final String highResDir = PelvilorApplication.appContext.getFilesDir().getAbsolutePath() + "/highresimage";
    public final ImageView imageView;
    public boolean pending;

    public interface LoadCallback {
    }

    public HighResLoader(ImageView imageView) {
        this.imageView = imageView;
        File dir = new File(highResDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

}
