package app.account;

/**
 * One entry of the tutorial video list: the stream url, its thumbnail, its title and its running
 * time, shown as the subtitle.
 */
public class TutorialVideo {

    public final String url;
    public final String thumbnailUrl;
    public final String title;
    public final String subtitle;

    public TutorialVideo(String url, String thumbnailUrl, String title, String subtitle) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;
        this.subtitle = subtitle;
    }
}
