/*
 * Stand-in for ExoPlayer's MediaSourceEventListener (the library is not served here). Only the members the code names.
 */
package playback;

public interface PlaybackCallbacks {
    interface Listener {
    }

    void onDataReady(Listener source, media.ResponseData data);

    void onChannelsReady(Listener source, media.ChannelData data);

    void onDetailsReady(Listener source, source.LoadInfo info);

    void onFailure(Listener source, Exception error);

    void onLoaded(Listener source, source.LoadInfo info);

    void onCached(Listener source, cache.CachedData data);

    void onListed(Listener source, java.util.List items);

    void onError(Listener source, Exception error);

    void onStarted(Listener source, video.VideoSize size);

    void onStateChanged(Listener source, int width, int height, int rotation, float pixelRatio);
}
