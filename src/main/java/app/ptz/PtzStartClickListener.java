/*
 * A click listener whose action depends on kind. Kinds 0 and 1 reset the PTZ icons and start
 * moving up or down. Any other kind loads a high-resolution still of the current channel. That
 * image comes from a local file named after the channel's fileSize, or is downloaded first when
 * that file is empty or missing. The static currentChannel and currentDevice of BaseCameraActivity
 * must be set before such a click.
 */
package app.ptz;

import app.account.HighResLoader;
import app.account.ImageDownloadThread;
import app.device.control.TaskDispatcher;
import app.ui.BaseCameraActivity;

import android.view.View;

import java.io.File;
import java.io.IOException;

public final class PtzStartClickListener implements View.OnClickListener
{
    // selects which of the actions below this listener performs
    public final int kind;
    public final Object source;
    public final Object target;

    public PtzStartClickListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                ((PtzControlsView)this.source).resetIcons();
                ((PtzCommands)this.target).startUp();
                break;
            case 1:
                ((PtzControlsView)this.source).resetIcons();
                ((PtzCommands)this.target).startDown();
                break;
            default:
                // fetch and show the HD still of the current channel
                HighResLoader loader = (HighResLoader)this.source;
                BaseCameraActivity activity = (BaseCameraActivity)this.target;
                // pending blocks a second request while one is open; it is not cleared here.
                if(!loader.pending) {
                    loader.pending = true;
                    activity.showDialog("", "", 3);
                    // For example, a fileSize of 123 gives "123.jpg" in highResDir.
                    String fileName = Long.toString(BaseCameraActivity.currentChannel.fileSize) + ".jpg";
                    String dir = HighResLoader.highResDir;
                    String path = dir + "/" + fileName;
                    TaskDispatcher dispatcher = new TaskDispatcher(loader, activity, 12);
                    // File.length returns 0 for a missing file as well, so both cases download.
                    if((new File(path)).length() == 0) {
                        try {
                            org.apache.commons.io.FileUtils.forceMkdir(new File(dir));
                        } catch (IOException e) {
                            e.toString();
                        }

                        String first = null;
                        String second;
                        // A deviceId like "abc.42" gives "abc" and "42"; text after a second dot
                        // is dropped. Without a dot, both parts stay null.
                        if(BaseCameraActivity.currentDevice.deviceId != null && BaseCameraActivity.currentDevice.deviceId.contains(".")) {
                            first = BaseCameraActivity.currentDevice.deviceId.split("\\.")[0];
                            second = BaseCameraActivity.currentDevice.deviceId.split("\\.")[1];
                        } else {
                            second = first;
                        }

                        // For example, server "srv", parts "abc" and "42" and fileSize 123 give
                        // "srv/simple/abc/42/hdstill/123.jpg".
                        String url = String.format("%s/simple/%s/%s/hdstill/%s.jpg", new Object[]{BaseCameraActivity.currentDevice.serverAddress, first, second, Long.valueOf(BaseCameraActivity.currentChannel.fileSize)});
                        (new ImageDownloadThread(loader, url, path, dispatcher)).start();
                    } else {
                        dispatcher.openImageViewer(path);
                    }
                }
        }

    }
}
