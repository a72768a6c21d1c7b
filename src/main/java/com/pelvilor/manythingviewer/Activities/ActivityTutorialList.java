/*
 * Fetches a JSON list of tutorial videos in the background, shows it in a list, and opens the
 * player for the tapped entry. onCreate sets up the header and list, starts TutorialLoader on a
 * thread pool, then binds VideoListAdapter to the videos list. The loader parses the response off
 * the UI thread. Back on the UI thread, it appends the entries to videos and sets the adapter
 * again. A click reads the url of the entry at the tapped position and passes it as the "url"
 * extra to ActivityVideoPlayer.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.account.JsonHttpClient;
import app.account.TutorialVideo;
import app.devices2.VideoListAdapter;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTutorialList extends BaseCameraActivity {

    public VideoListAdapter adapter;
    public ListView listView;

    public final static int DEFAULT_INDEX = 0;

    /**
     * Backs both the adapter and the click handler. Only onPostExecute adds to it, on the UI
     * thread, so list row positions match indexes here.
     */
    public final ArrayList<TutorialVideo> videos = new ArrayList<>();
    public final JsonHttpClient api = new JsonHttpClient();

    public class TutorialLoader extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed in onPostExecute, which runs on success or failure
            // because doInBackground returns a list either way.
            showDialog("", "", 3);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            ArrayList<TutorialVideo> loaded = new ArrayList<>();
            try {
                String url = "https://assetcdn.vendor.example/tutorials/tutorialVideos4_0_0.json";
                String method = "GET";

                String response = api.executeRequest(url, params, method, new String(), null);
                JSONArray result = new JSONArray(response);

                // Each element becomes one TutorialVideo, in array order. getString throws when a
                // key is missing, and the catch keeps the entries parsed so far. For example, with
                // three elements where the third lacks runTime, two videos are returned.
                for (int i = DEFAULT_INDEX; i < result.length(); i++) {
                    JSONObject object = result.getJSONObject(i);
                    String videoUrl = object.getString("url");
                    String imageResource = object.getString("image");
                    String title = object.getString("title");
                    String runningTime = object.getString("runTime");

                    TutorialVideo newVideo = new TutorialVideo(videoUrl, imageResource, title, runningTime);

                    loaded.add(newVideo);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            return loaded;
        }

        @Override
        public void onPostExecute(Object o) {
            dismissDialog();
            // onPostExecute is delivered on the UI thread after onCreate has finished, so listView
            // and adapter are already assigned here.
            videos.addAll((ArrayList<TutorialVideo>) o);
            // Setting the adapter again makes the list re-read videos, which was just filled with
            // the entries loaded in the background.
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("tutorial_videos_back_b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean portrait = lockPortrait();

        super.onCreate(savedInstanceState);

        // When lockPortrait() reports true, setup stops right after super.onCreate, and no layout,
        // loader or adapter is created in this pass.
        if (portrait)
            return;

        setContentView(R.layout.activity_screen_tutorial_list);

        HeaderView hv = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        hv.setTitleVisibility(View.VISIBLE);
        TextView titleEdit = hv.titleEdit;

        listView = (ListView) findViewById(R.id.custom_list);
        titleEdit.setText(R.string.tutorial_videos);

        LinkedBlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor mDecodeThreadPool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, mDecodeWorkQueue);

        new TutorialLoader().executeOnExecutor(mDecodeThreadPool, new String[0]);
        // shutdown() still lets the already submitted loader run but refuses further tasks, so the
        // pool's threads end once it is done.
        mDecodeThreadPool.shutdown();

        adapter = new VideoListAdapter(this, videos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AnalyticsLogger.logButtonClick("tutorial_videos_video_b");

                // The position indexes videos directly, which works because the adapter was built
                // over that same list.
                String clipId = videos.get(position).url;
                Intent intent = new Intent(ActivityTutorialList.this, ActivityVideoPlayer.class);
                intent.putExtra("url", clipId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
