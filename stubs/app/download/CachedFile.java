/*
 * Stand-in for Crashlytics' cached report file (the library is not served here). Only the members the code names.
 */
package app.download;

public class CachedFile {
    public final java.io.File file;

    public CachedFile(java.io.File file) {
        this.file = file;
    }

    public void close() {
    }

    public java.io.File getFile() {
        return file;
    }
}
