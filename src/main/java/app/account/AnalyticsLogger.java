/*
 * Sends analytics events and user properties through one static FirebaseAnalytics instance.
 * initialize must run before any logging, and until it does every call is dropped without error.
 * Each typed helper builds a bundle whose content type marks the kind of event, uses the given
 * page or element string as the event name, and passes both to logEvent.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logPageView(String page) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "pageview");
        logEvent(page, bundle);
    }

    public static void logPopup(String page) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "popup");
        logEvent(page, bundle);
    }

    public static void logCustomEvent(String page) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
        logEvent(page, bundle);
    }

    public static void logButtonClick(String element) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
        logEvent(element, bundle);
    }

    /**
     * Reads the static field once into a local, so the null check and the call see the same
     * instance even if the field is reassigned in between.
     */
    public static void logEvent(String name, Bundle params) {
        FirebaseAnalytics analytics = AnalyticsLogger.analytics;
        if (analytics != null) {
            analytics.a.c(null, name, params, false, true, null);
        }
    }

    public static void setUserProperty(String property, String value) {
        FirebaseAnalytics analytics = AnalyticsLogger.analytics;
        if (analytics != null) {
            analytics.a.a(null, property, value, false);
        }
    }

    /**
     * Logs that live video of the device started playing.
     */
    public static void logPlayback(String deviceId) {
        Bundle params = new Bundle();
        params.putString("content_type", "live");
        params.putString("item_id", deviceId);
        logEvent("view_live", params);
    }
}
