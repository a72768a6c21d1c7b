/*
 * Pairs a MediaPlayer with its host view and tracks whether it is playing. stop() acts only while
 * playing is set: it clears the flag, closes the player and posts ShowVideoTask to the host, which
 * it casts to MediaPlayerViewImpl.
 */
package app.installer.pages;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

import veg.mediaplayer.sdk.MediaPlayer;

public class VideoPlayerController {
    public final MediaPlayerHost view;
    public final MediaPlayer player;
    public String url;
    public volatile boolean playing;

    public VideoPlayerController(MediaPlayer player, MediaPlayerHost view)
    {
        this.player = player;
        this.view = view;
    }

    public void stop()
    {
        if(playing) {
            playing = false;
            player.Close();
            ((MediaPlayerViewImpl) view).post(new ShowVideoTask((MediaPlayerViewImpl)view));
        }
    }
}
