/*
 * Stand-in for the support library's android.support.media.ExifInterface (com.android.support:exifinterface,
 * served only by Google's repository), which subsampling-scale-image-view 3.10.0 uses to read a file's
 * EXIF orientation: it hands on to the framework's android.media.ExifInterface.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
