package app.account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ItemCache.java holds tile items in RAM, grouped by tile key, for quick querying.
 */
public class ItemCache {

    /**
     * Null until assigned from outside; query then returns null.
     */
    public volatile HashMap<String, ArrayList<CameraStream>> itemsByKey; //the hashed (by tile key) storage 

    /**
     * Default base constructor
     */
    public ItemCache() {
    }

    /**
     * Querying using tile key. If the tile key is null, then the search will use the entire cache instead of a tile-specific bin.
     * 
     * @param tileKey the tile key, or null for the whole cache
     * @param sortBy can be time or likes
     * @return the matching items, or null if there are none
     */
    public ArrayList<CameraStream> query(String tileKey, String sortBy) {
        ArrayList<CameraStream> output = new ArrayList<CameraStream>();
        if (itemsByKey != null) {
            // A null key merges every bin, in HashMap iteration order, which is unspecified.
            if (tileKey == null) {
                for (String key : itemsByKey.keySet()) {
                    ArrayList<CameraStream> tileItems = itemsByKey.get(key);
                    if (tileItems != null) {
                        for (CameraStream item : tileItems) {
                            output.add(item);
                        }
                    }
                }
            }
            if (tileKey != null) {
                ArrayList<CameraStream> tileItems = itemsByKey.get(tileKey);
                if (tileItems != null) {
                    for (CameraStream item : tileItems) {
                        output.add(item);
                    }
                }
            }
            // A sortBy other than "time" or "likes" leaves items in the order they were collected.
            if (sortBy != null) {
                if ("time".equalsIgnoreCase(sortBy)) {
                    // Reversing the ascending sort gives descending order, which also reverses the
                    // order of equal items.
                    Collections.sort(output, CameraStream.TIME_COMPARATOR);
                    Collections.reverse(output); //most recent first
                } else if ("likes".equalsIgnoreCase(sortBy)) {
                    Collections.sort(output, CameraStream.LIKES_COMPARATOR);
                    Collections.reverse(output);
                }
            }
        }
        // An empty result is returned as null, never as an empty list.
        if (output.size() < 1)
            output = null;
        return output;
    }

    /**
     * Returns null when extraData is null or idx is out of range or not an object; an entry
     * without "id" gives an empty string.
     */
    public String getItemId(int idx) {
        AccountManager accountManager = AccountManager.instance;
        JSONArray data = accountManager.extraData;
        if (data != null) {
            JSONObject json = data.optJSONObject(idx);
            if (json != null) {
                return json.optString("id");
            }
        }
        return null;
    }
}
