/*
 * Turns media player notifications into controller actions. Stop codes, failures, end of stream,
 * disconnects and no-data timeouts all call controller.stop(). A request for a video surface posts
 * a PlayerViewSwitcher to the player view. Every other code is ignored. Status returns 0 in every
 * case, and incoming data frames are ignored.
 */
package app.installer.pages;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;

public class PlayerCallback implements MediaPlayer.MediaPlayerCallback {
    public final VideoPlayerController controller;

    public PlayerCallback(VideoPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public int Status(int status) // called when player notifies event
    {
        switch (MediaPlayer.PlayerNotifyCodes.forValue(status)) {
            case VRP_STOPPED:
            case ARP_STOPPED:
            case ADP_STOPPED:
            case VDP_STOPPED:
            case CP_STOPPED:
                controller.stop();
                break;

            case PLP_PLAY_FAILED:
            case CP_INIT_FAILED:
            case CP_CONNECT_FAILED:
            case PLP_CLOSE_FAILED:
            case CP_INTERRUPTED:
            case PLP_BUILD_FAILED:
            case PLP_EOS:
            case PLP_ERROR:
            case CP_ERROR_DISCONNECTED:
            case CP_ERROR_NODATA_TIMEOUT:
                // Failures and end of stream take the same path as normal stops. Because
                // VideoPlayerController.stop() acts only while playing is set, a burst of
                // notifications closes the player just once.
                controller.stop();
                break;

            case VRP_NEED_SURFACE: // player requires a video surface
            {
                // The cast requires the controller's host view to be a MediaPlayerViewImpl. post
                // queues the switcher on the view's message queue, so it runs on the UI thread
                // rather than on the callback's thread.
                MediaPlayerViewImpl view = (MediaPlayerViewImpl) controller.view;
                view.post(new PlayerViewSwitcher(view));
                break;
            }
            default:
                break;
        }
        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer buffer, int hdr, long ts)
    {
        return 0;
    }
}
