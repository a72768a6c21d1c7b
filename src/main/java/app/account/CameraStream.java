package app.account;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One clip made from a camera's recording: a device's own clips and the community clips held in
 * ItemCache. The fields follow the clip JSON of the listclips and communityclips answers.
 */
public class CameraStream implements Serializable {

    /** Oldest first by start time; ItemCache reverses it for "time". */
    public static final Comparator<CameraStream> TIME_COMPARATOR = new Comparator<CameraStream>() {
        @Override
        public int compare(CameraStream c1, CameraStream c2) {
            return Long.compare(c1.startTime, c2.startTime);
        }
    };

    /** Fewest likes first; ItemCache reverses it for "likes". */
    public static final Comparator<CameraStream> LIKES_COMPARATOR = new Comparator<CameraStream>() {
        @Override
        public int compare(CameraStream c1, CameraStream c2) {
            return Integer.compare(c1.likes, c2.likes);
        }
    };

    public String clipId;
    public long startTime;
    public long endTime;
    public String type;
    public String title;
    public String description;
    public String categoryId;
    public int shared;
    public int ready;
    public int failed;
    public int allowPelvilor;
    public int created;
    public int finished;
    public int alertId;
    public int views;
    public int likes;
    public int favourite;
    public boolean isDelete;

    /**
     * The alert this clip was made from, linked by AccountManager.linkAlertsToClips; null until
     * then.
     */
    public DeviceInfo alert;

    public CameraStream(String clipId, long startTime, long endTime, String type, String title, String description,
            String categoryId, int shared, int ready, int failed, int allowPelvilor, int created, int finished,
            int alertId, int views, int likes, int favourite, boolean isDelete) {
        this.clipId = clipId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.title = title;
        this.description = description;
        this.categoryId = categoryId;
        this.shared = shared;
        this.ready = ready;
        this.failed = failed;
        this.allowPelvilor = allowPelvilor;
        this.created = created;
        this.finished = finished;
        this.alertId = alertId;
        this.views = views;
        this.likes = likes;
        this.favourite = favourite;
        this.isDelete = isDelete;
    }
}
