package app.rules;

import android.os.Parcel;
import android.os.Parcelable;

import app.britetor.BritetorItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An analytics alert rule: the labels ("cameras") and texts ("groups") that must be present in a
 * clip, and those that must be absent. id is the server's id, null for a rule not yet saved.
 */
public class AlertRule implements Parcelable {
    public String id;
    public ArrayList<String> presentCameras = new ArrayList<>();
    public ArrayList<String> presentGroups = new ArrayList<>();
    public ArrayList<String> absentCameras = new ArrayList<>();
    public ArrayList<String> absentGroups = new ArrayList<>();

    public AlertRule() {
    }

    /**
     * Builds a new rule from the selected analytics filters: feedback 1 means present and 2 means
     * absent; labels go to the camera lists and texts to the group lists. Other items are skipped.
     */
    public static AlertRule fromFilters(Set<BritetorItem> filters) {
        AlertRule rule = new AlertRule();
        for (BritetorItem item : filters) {
            boolean label = "label".equals(item.type);
            if (!label && !"text".equals(item.type)) {
                continue;
            }
            if (item.feedback == 1) {
                (label ? rule.presentCameras : rule.presentGroups).add(item.value);
            } else if (item.feedback == 2) {
                (label ? rule.absentCameras : rule.absentGroups).add(item.value);
            }
        }
        return rule;
    }

    /**
     * The rule as a form-encoded body; each list is sent comma-joined, for example
     * "present_cameras=dog%2Ccar&present_groups=&absent_cameras=&absent_groups=".
     */
    public String toParams() {
        return "present_cameras=" + encode(presentCameras)
                + "&present_groups=" + encode(presentGroups)
                + "&absent_cameras=" + encode(absentCameras)
                + "&absent_groups=" + encode(absentGroups);
    }

    private static String encode(List<String> values) {
        try {
            return URLEncoder.encode(String.join(",", values), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public List<String> getPresentCameras() {
        return presentCameras;
    }

    public List<String> getPresentGroups() {
        return presentGroups;
    }

    public List<String> getAbsentCameras() {
        return absentCameras;
    }

    public List<String> getAbsentGroups() {
        return absentGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeStringList(presentCameras);
        out.writeStringList(presentGroups);
        out.writeStringList(absentCameras);
        out.writeStringList(absentGroups);
    }

    public static final Parcelable.Creator<AlertRule> CREATOR = new Parcelable.Creator<AlertRule>() {
        @Override
        public AlertRule createFromParcel(Parcel in) {
            AlertRule rule = new AlertRule();
            rule.id = in.readString();
            in.readStringList(rule.presentCameras);
            in.readStringList(rule.presentGroups);
            in.readStringList(rule.absentCameras);
            in.readStringList(rule.absentGroups);
            return rule;
        }

        @Override
        public AlertRule[] newArray(int size) {
            return new AlertRule[size];
        }
    };
}
