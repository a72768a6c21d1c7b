package hikvision.setup;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders the bootstrap entries of a recorder's cameras as the recorder lists its channels.
 */
public class DeviceOrderComparator implements Comparator<JSONObject> {
    public final RecorderSetup setup;

    public DeviceOrderComparator(RecorderSetup setup) {
        this.setup = setup;
    }

    @Override
    public int compare(JSONObject first, JSONObject second) {
        int firstIndex = setup.channelIds.indexOf(first.optString("channel"));
        int secondIndex = setup.channelIds.indexOf(second.optString("channel"));
        if (firstIndex != secondIndex) {
            return Integer.compare(firstIndex, secondIndex);
        }
        return Integer.compare(first.optInt("channel"), second.optInt("channel"));
    }
}
