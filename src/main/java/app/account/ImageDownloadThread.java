/*
 * Downloads one file on its own thread, then opens the image viewer for that key through the
 * callback. The callback must be a TaskDispatcher, or the cast after the download throws.
 */
package app.account;

import app.device.control.TaskDispatcher;

public class ImageDownloadThread extends Thread {

    public final String key;
    public final String folder;
    public final HighResLoader.LoadCallback callback;

    public ImageDownloadThread(HighResLoader imageViewLoader, String folder, String key, HighResLoader.LoadCallback callBack) {
        this.folder = folder;
        this.key = key;
        this.callback = callBack;
    }

    @Override
    public void run() {
        ApiClient.downloadFile(folder, key);
        ((TaskDispatcher) callback).openImageViewer(key);
    }
}
