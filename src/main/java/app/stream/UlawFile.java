/*
 * Resolves record.ulaw in the talkback metadata directory, returning null when that directory
 * can't be got.
 */
package app.stream;

import java.io.File;
import java.io.FileNotFoundException;

public class UlawFile {
    public interface Callback { }

    public static final int FORMAT = 0;

    public static File getFile() {
        File result = null;
        try {
            File metadir = MetadataUploader.getMetaDir("/talkback");
            result = new File(metadir.getPath() + "/record.ulaw");
        } catch (FileNotFoundException e) { e.toString(); }
        return result;
    }


}
