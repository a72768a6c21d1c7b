package com.pelvilor.manythingviewer.Classes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.account.CameraDevice;
import app.account.CameraSettingsManager;

/**
 * Streams a camera to Facebook Live. The Graph API creates, checks and ends the live video; the
 * camera is told where to send its stream through its settings.
 */
public class FacebookLiveSession {

    public enum FacebookLiveState {
        STOPPED, AUTHENTICATING, AUTHENTICATED, STARTING, STREAMING
    }

    public interface FacebookLiveListener {
        void onGoLiveRequested();

        void onDestinationsUpdated();

        void onFacebookStreamStarted();

        void onFacebookStreamStopped(boolean stopped);

        void onFacebookStreamStartFailed();

        void onFacebookStreamConnected();

        void onFacebookLiveReset();

        void onFacebookStatsReceived(Map stats);

        void onFacebookLoginRequested();
    }

    public static final String[] REQUIRED_PERMISSIONS = {"publish_video", "manage_pages", "publish_pages"};

    public CameraDevice camera;
    public String caption;
    public String description;
    public String privacy;
    public String streamType;
    public FacebookLiveListener listener;
    public CameraSettingsManager deviceSettings;
    public FacebookLiveState state = FacebookLiveState.STOPPED;
    public String accessToken;
    public String pageAccessToken;
    public final ArrayList<FacebookDestination> destinations = new ArrayList<>();
    public FacebookDestination selectedDestination;
    public String liveVideoId;
    public String streamId;
    public String streamUrl;
    public final Streamer streamer = new Streamer();

    public static FacebookLiveSession create(CameraDevice camera, String caption, String description, String privacy,
                                             String streamType, FacebookLiveListener listener) {
        FacebookLiveSession session = new FacebookLiveSession();
        session.camera = camera;
        session.caption = caption;
        session.description = description;
        session.privacy = privacy;
        session.streamType = streamType;
        session.listener = listener;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            session.accessToken = token.getToken();
        }
        return session;
    }

    /**
     * Returns the permissions still missing, or an array holding "" when none is. Returns null
     * while no one is logged in to Facebook.
     */
    public static String[] getRequiredPermissions() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return null;
        }
        Set<String> granted = token.getPermissions();
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!granted.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing.isEmpty() ? new String[]{""} : missing.toArray(new String[0]);
    }

    /**
     * Takes the session to a camera, forgetting the live video of the previous one.
     */
    public void attach(CameraDevice camera) {
        this.camera = camera;
        this.liveVideoId = null;
        this.streamId = null;
        this.streamUrl = null;
        this.state = FacebookLiveState.STOPPED;
    }

    public void login(CameraDevice camera) {
        attach(camera);
        state = FacebookLiveState.AUTHENTICATING;
        listener.onFacebookLoginRequested();
    }

    /**
     * Fills the destinations with the user's timeline and the pages the user manages, then asks
     * the listener to go live.
     */
    public GraphRequest.GraphJSONObjectCallback createProfileCallback() {
        return new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                if (user == null) {
                    state = FacebookLiveState.STOPPED;
                    return;
                }
                destinations.clear();
                destinations.add(new FacebookDestination("Timeline", user.optString("name"), user.optString("id", "me"), accessToken));
                pageAccessToken = accessToken;
                GraphResponse pages = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/accounts", null).executeAndWait();
                JSONObject pagesJson = pages.getJSONObject();
                JSONArray data = pagesJson != null ? pagesJson.optJSONArray("data") : null;
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject page = data.optJSONObject(i);
                        destinations.add(new FacebookDestination("Page", page.optString("name"), page.optString("id"), page.optString("access_token")));
                    }
                }
                state = FacebookLiveState.AUTHENTICATED;
                listener.onDestinationsUpdated();
                listener.onGoLiveRequested();
            }
        };
    }

    public String getLiveUrl(Context context) {
        return liveVideoId != null ? "https://www.facebook.com/" + liveVideoId : null;
    }

    public void stop() {
        streamer.setActive(false, streamId);
        new StopStreamTask().execute(new String[0]);
    }

    /**
     * Asks Facebook for the viewer, comment and like counts of the live video and hands them to
     * the listener.
     */
    public void syncStatus() {
        String videoId = liveVideoId != null ? liveVideoId : camera.facebookStreamId;
        if (videoId == null || AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "live_views,comments.summary(true),reactions.summary(true),video{views}");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + videoId, parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        if (json == null) {
                            listener.onFacebookStatsReceived(null);
                            return;
                        }
                        Map<String, Integer> stats = new HashMap<>();
                        stats.put("live_views", json.optInt("live_views"));
                        stats.put("total_comments", summaryCount(json, "comments"));
                        stats.put("total_likes", summaryCount(json, "reactions"));
                        JSONObject video = json.optJSONObject("video");
                        stats.put("total_views", video != null ? video.optInt("views") : 0);
                        listener.onFacebookStatsReceived(stats);
                    }
                });
        request.executeAsync();
    }

    static int summaryCount(JSONObject json, String edge) {
        JSONObject edgeJson = json.optJSONObject(edge);
        JSONObject summary = edgeJson != null ? edgeJson.optJSONObject("summary") : null;
        return summary != null ? summary.optInt("total_count") : 0;
    }

    /**
     * Tells the camera, through its settings, whether to send its stream to the live video.
     */
    public class Streamer {
        public void setActive(boolean active, String id) {
            if (deviceSettings == null) {
                return;
            }
            deviceSettings.prefsEditor.putString("facebookStreamId", active && id != null ? id : "");
            deviceSettings.prefsEditor.putString("facebookStreamUrl", active && streamUrl != null ? streamUrl : "");
            deviceSettings.prefsEditor.commit();
            deviceSettings.sendSettings(new String[]{"facebookStreamId", "facebookStreamUrl"});
        }
    }

    /**
     * Creates the live video on the chosen destination and starts the camera's stream to it.
     */
    public class StartStreamTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String token = selectedDestination.accessToken != null ? selectedDestination.accessToken : pageAccessToken;
                AccessToken current = AccessToken.getCurrentAccessToken();
                AccessToken pageToken = new AccessToken(token, current.getApplicationId(), current.getUserId(), null, null, null, null, null, null, null);
                Bundle parameters = new Bundle();
                parameters.putString("title", caption);
                parameters.putString("description", caption);
                parameters.putString("status", "LIVE_NOW");
                parameters.putString("privacy", new JSONObject().put("value", privacy).toString());
                GraphResponse response = new GraphRequest(pageToken, "/" + selectedDestination.id + "/live_videos", parameters, HttpMethod.POST).executeAndWait();
                JSONObject json = response.getJSONObject();
                if (json == null || !json.has("id")) {
                    return false;
                }
                liveVideoId = json.getString("id");
                streamId = liveVideoId;
                streamUrl = json.optString("secure_stream_url", json.optString("stream_url"));
                streamer.setActive(true, streamId);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean started) {
            if (started) {
                state = FacebookLiveState.STREAMING;
                camera.facebookStreamId = liveVideoId;
                listener.onFacebookStreamStarted();
            } else {
                state = FacebookLiveState.STOPPED;
                listener.onFacebookStreamStartFailed();
            }
        }
    }

    /**
     * Ends the live video on Facebook.
     */
    public class StopStreamTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String videoId = liveVideoId != null ? liveVideoId : camera.facebookStreamId;
            if (videoId == null || AccessToken.getCurrentAccessToken() == null) {
                return false;
            }
            Bundle parameters = new Bundle();
            parameters.putString("end_live_video", "true");
            GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + videoId, parameters, HttpMethod.POST).executeAndWait();
            return response.getError() == null;
        }

        @Override
        protected void onPostExecute(Boolean stopped) {
            state = FacebookLiveState.STOPPED;
            if (stopped) {
                camera.facebookStreamId = null;
                liveVideoId = null;
            }
            listener.onFacebookStreamStopped(stopped);
        }
    }

    /**
     * Finds out whether the live video the camera reports is still on air.
     */
    public class CheckStreamTask extends AsyncTask<String, Void, Boolean> {
        public final String action;

        public CheckStreamTask(String action) {
            this.action = action;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String videoId = camera.facebookStreamId;
            if (videoId == null || AccessToken.getCurrentAccessToken() == null) {
                return false;
            }
            Bundle parameters = new Bundle();
            parameters.putString("fields", "status");
            GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + videoId, parameters, HttpMethod.GET).executeAndWait();
            JSONObject json = response.getJSONObject();
            if (json != null && "LIVE".equals(json.optString("status"))) {
                liveVideoId = videoId;
                streamId = videoId;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean live) {
            if (live) {
                state = FacebookLiveState.STREAMING;
                listener.onFacebookStreamConnected();
                syncStatus();
            } else if (state == FacebookLiveState.STREAMING) {
                state = FacebookLiveState.STOPPED;
                listener.onFacebookLiveReset();
            }
        }
    }
}
