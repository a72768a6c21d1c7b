// Stand-in for Amazon's in-app purchasing user data (com.amazon.device.iap.model), which no registry
// serves.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData {

    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("userId", userId).put("marketplace", marketplace);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
