package app.media;

/**
 * What a StreamPlayer is asked to open; a relaying player may replace the url with its own output.
 */
public class MediaRequest {
    public String url;
}
