/*
 * Stand-in for Firebase Analytics (an outside analytics service, not rebuilt here): it keeps what the
 * app logs in memory, on this device only, and sends nothing. Only the members that the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    /** The log that the app writes events and user properties to. */
    public static final class Log {
        public final List<String> events = new ArrayList<>();
        public final Map<String, Object> userProperties = new LinkedHashMap<>();

        public synchronized void c(String origin, String name, Bundle params, boolean a, boolean b, Long timestamp) {
            events.add(name);
        }

        public synchronized void a(String origin, String name, Object value, boolean a) {
            userProperties.put(name, value);
        }
    }

    private static FirebaseAnalytics instance;

    public final Log a = new Log();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
