/*
 * An activity that either turns a recorded alert segment into a shared clip or edits an existing
 * clip's title, description and category. onCreate chooses the mode from the launching extras.
 * Edit mode fills the fields and preselects the clip's category. Create mode starts
 * AlertUrlRequestTask at once. The header's Done button then runs CreateClipTask or EditClipTask,
 * depending on mode. CreateClipTask polls the volatile alertRequestDone flag, which
 * AlertUrlRequestTask sets on completion, so the clip request goes out only after the alert
 * request has returned. Both submit tasks read the views in onPreExecute, send GET requests in the
 * background, and return results through setResult.
 */
package com.pelvilor.manythingviewer.Activities;

import app.ui.ClipCreationClickListener;
import app.ui.InfoIconClickListener;
import app.ui.UiUpdateRunnable;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.ImageLoaderHolder;
import app.account.CameraStream;

import app.poll.HeaderView;

import app.util.AppUtils;

import app.config.CacheOffsets;

import com.pelvilor.manythingviewer.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicClipCreation extends ActivityPelvilorActivity {


    public String serverUrl;
    public String userId;
    public static final int UNSET_VALUE = 0;

    /**
     * 0 means create a clip from an alert and 1 means edit an existing clip. onCreate sets it and
     * the header button listener reads it.
     */
    public int mode;

    public String stillUrl;
    public long alertId;
    /**
     * Clip bounds in milliseconds, read from the "startt" and "endt" extras. The alert request
     * divides them by 1000, while the create and edit requests send them as they are.
     */
    public long startTime;
    public long endTime;
    /**
     * Chooses which CacheOffsets adjustment is subtracted from the start time, and whether rom=1
     * or rom=0 is sent.
     */
    public boolean useRom;
    public String title;
    public String description;
    public String initialCategoryId;
    public int favourite;
    public EditText editClipTitle;
    public EditText editClipDescription;
    public ImageView eventImage;
    public ImageView infoIcon;

    public int selectedCategory = -1;

    public HorizontalScrollView categoryScrollView;
    public HeaderView headerBar;

    public TextView selectCategoryText;
    public LinearLayout categoryContainer;
    public RelativeLayout suggestCategoryLayout;
    public EditText editTextNewCategory;
    public RelativeLayout transparentOverlay;
    public View divider;
    /**
     * When true, CreateClipTask first creates a category named by editTextNewCategory and uses the
     * returned id as categoryId.
     */
    public boolean createNewCategory;
    /**
     * Used only as the fallback in edit mode: child categoryCount - 1 is clicked when the clip's
     * category id is not matched.
     */
    public int categoryCount;
    public boolean isSubmitting = false;
    /**
     * Volatile because onPostExecute writes it on the UI thread while CreateClipTask's background
     * thread polls it.
     */
    public volatile boolean alertRequestDone = false;
    public String clipId;
    /**
     * Sent with both the create and edit requests and returned to the caller in the result intent.
     * CreateClipTask overwrites it when a new category is created.
     */
    public String categoryId;

    public boolean hasPendingUpdate = false;


    /**
     * The superclass handles the back press first, then the cancel click is logged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AnalyticsLogger.logButtonClick("submit_clip_cancel_b");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        Typeface normalCondensed = AppUtils.getTypefaceForStyle(0);
        Typeface acme = AppUtils.getTypefaceForStyle(1);
        Typeface header = AppUtils.getTypefaceForStyle(2);

        // When lockPortrait reports true, onCreate stops right after the superclass call, so no
        // layout, views, listeners or tasks are set up on this pass.
        boolean isLocked = lockPortrait();
        super.onCreate(savedInstanceState);

        if (isLocked) {
            return;
        }

        setContentView(R.layout.activity_public_clip_creation);

        headerBar = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerBar.setTitleVisibility(View.VISIBLE);

        if (headerBar.rightText!= null) headerBar.rightText.setTypeface(normalCondensed);
        headerBar.setBackText(AppUtils.getLocalizedString(this, R.string.cancel));
        headerBar.setRightText(AppUtils.getLocalizedString(this, R.string.done));
        headerBar.setBackIconVisibility(View.GONE);
        headerBar.setRightIconVisibility(View.GONE);
        headerBar.setRightTextVisibility(View.VISIBLE);


        // Each tap starts a new task chosen by mode. Mode 0 also queues a synchronous UI event
        // before the analytics log and CreateClipTask. Mode 1 only logs and starts EditClipTask.
        headerBar.rightButtonListener = new HeaderView.RightButtonListener() {
            @Override
            public void onAction() {
                if (mode == 0) {

                    JSONObject event = getEventTracker().eventBuilder.uiEvent("share_screen_send_button");
                    boolean sync = true;
                    getEventTracker().queueEvent(event, sync);
                    AnalyticsLogger.logButtonClick("submit_clip_done_b");
                    new CreateClipTask().execute();
                }


                if (mode == 1) {
                    AnalyticsLogger.logButtonClick("submit_clip_done_b");
                    new EditClipTask().execute();
                }
            }
        };

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        selectCategoryText = (TextView) findViewById(R.id.selectCategoryText);
        categoryContainer = (LinearLayout) findViewById(R.id.categoryContainer);
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.categoryScrollView);
        editClipTitle = (EditText) findViewById(R.id.editClipTitle);
        editClipDescription = (EditText) findViewById(R.id.editClipDescription);
        suggestCategoryLayout = (RelativeLayout) findViewById(R.id.suggestCategoryLayout);
        divider = findViewById(R.id.divider3);
        editTextNewCategory = (EditText) findViewById(R.id.editTextNewCategory);
        infoIcon =  (ImageView) findViewById(R.id.infoIcon);


        // The overlay, the new-category input and its divider all start hidden.
        transparentOverlay = (RelativeLayout) findViewById(R.id.transparentOverlay);
        transparentOverlay.setVisibility(View.GONE);

        suggestCategoryLayout.setVisibility(View.GONE);

        divider.setVisibility(View.GONE);


        // With single-line input and IME_ACTION_DONE, the Enter key acts as Done instead of adding
        // a newline. Turning horizontal scrolling off lets long text wrap on screen.
        editTextNewCategory.setSingleLine(true);
        editTextNewCategory.setHorizontallyScrolling(false);
        editTextNewCategory.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editClipTitle.setSingleLine(true);
        editClipTitle.setHorizontallyScrolling(false);
        editClipTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editClipDescription.setSingleLine(true);
        editClipDescription.setHorizontallyScrolling(false);
        // Caps the description's visible height at five lines, even though input stays
        // single-line.
        editClipDescription.setMaxLines(5);
        editClipDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TextView titleTextView = headerBar.titleEdit;

        eventImage = (ImageView) findViewById(R.id.eventImage);

        titleTextView.setTypeface(header);
        selectCategoryText.setTypeface(acme);

        // The presence of a "clipId" extra is what selects edit mode; otherwise the screen creates
        // a new clip.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("clipId")) {


            mode = 1;

            AnalyticsLogger.logPageView("edit_clip_v");

            userId = bundle.getString("uid");
            serverUrl = bundle.getString("logger");
            clipId = bundle.getString("clipId");

            startTime = bundle.getLong("startt");
            endTime = bundle.getLong("endt");
            stillUrl = bundle.getString("stillUrl");
            int mycams = bundle.getInt("allowPelvilor");
            int shared = bundle.getInt("shared");
            title = bundle.getString("title");
            description = bundle.getString("description");

            initialCategoryId = bundle.getString("categoryId");
            favourite = bundle.getInt("favourite");

            // Both branches repeat this setup: load the still image, post a UI update, and attach
            // the overlay and info-icon listeners.
            ImageLoaderHolder.getImageLoader().displayImage(stillUrl, eventImage);
            runOnUiThread(new UiUpdateRunnable(this));
            transparentOverlay.setOnClickListener(new ClipCreationClickListener(this));
            infoIcon.setOnClickListener(new InfoIconClickListener(this));

            // The heading reads "submit clip" only when "clipCreated" is present and false. When
            // it is missing or true, the heading reads "edit clip".
            if (bundle.containsKey("clipCreated")) {

                if (!bundle.getBoolean("clipCreated")) {
                    titleTextView.setText(R.string.submit_clip);

                } else {
                    titleTextView.setText(R.string.edit_clip);
                }
            } else {
                titleTextView.setText(R.string.edit_clip);
            }



            // An empty or null title is not written, so the field keeps its default content. The
            // description is written as received.
            if ((title != null) && (!title.isEmpty()))  editClipTitle.setText(title);
            editClipDescription.setText(description);

            // Relies on categoryContainer's children being in the same order as this array,
            // because the matching array index is used as the child index.
            JSONArray categoryArray = AccountManager.instance.extraData;


            // select the clip's category, or the last entry when it is not in the list
            for (int i = 0; i < categoryArray.length()+1; i++) {
                JSONObject object = null;
                try {
                    object = categoryArray.getJSONObject(i);
                    String id = object.getString("id");
                    if (id.equals(initialCategoryId)) {
                        ((RelativeLayout) categoryContainer.getChildAt(i)).performClick();
                        // Returning here skips the fallback click and the hiding steps after the
                        // loop.
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            ((RelativeLayout) categoryContainer.getChildAt(categoryCount - 1)).performClick();

            // After the fallback click, the new-category input and divider are hidden again.
            suggestCategoryLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // In create mode the alert request starts immediately, so it runs while the user fills
            // in the form.
            mode = 0;
            AnalyticsLogger.logPageView("submit_clip_v");

            stillUrl = bundle.getString("stillUrl");
            serverUrl = bundle.getString("logger");
            userId = bundle.getString("uid");

            alertId = bundle.getLong("alertId");
            startTime = bundle.getLong("startt");
            endTime = bundle.getLong("endt");
            useRom = bundle.getBoolean("rom");


            ImageLoaderHolder.getImageLoader().displayImage(stillUrl, eventImage);
            runOnUiThread(new UiUpdateRunnable(this));
            transparentOverlay.setOnClickListener(new ClipCreationClickListener(this));
            infoIcon.setOnClickListener(new InfoIconClickListener(this));
            titleTextView.setText(R.string.submit_clip);
            new AlertUrlRequestTask().execute();
        }

    }


    /**
     * Sends the alert request with buildmp4=1 and ignores its response. Exceptions are swallowed,
     * so onPostExecute sets alertRequestDone whether or not the request succeeded.
     */
    public class AlertUrlRequestTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {

                // The adjustment is in seconds; it is multiplied by 1000 before being subtracted
                // from the millisecond start.
                int startTPlus = UNSET_VALUE;

                if (useRom) {
                    startTPlus = CacheOffsets.romAlertAdjustment;
                } else {
                    startTPlus = CacheOffsets.continuousAlertAdjustment;
                }

                String romOn ;
                if (useRom) romOn = "1"; else romOn = "0";

                // Times are sent in seconds. Example: startTime 1,000,000 ms with an adjustment of
                // 5 gives startt=995, and endTime 1,030,000 gives endt=1030.
                String alertUrl = serverUrl + "/alerturl.m3u8?uid=" + userId + "&startt=" + (startTime - startTPlus * 1000) / 1000 + "&endt=" + endTime / 1000 + "&rom=" + (romOn) + "&id=" + alertId + "&buildmp4=1&dontreturnMP4=1";

                HashMap<String, String> headerMap = new HashMap<>();
                String authToken = AccountManager.instance.authToken;
                headerMap.put("x-token", authToken);

                // The response is discarded; only the completion of this call matters to
                // CreateClipTask.
                ApiClient.requestJsonWithHeaders(alertUrl, null, "GET", null, headerMap);

            } catch (Exception e) {
                // failures are ignored
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Releases CreateClipTask's polling loop.
            alertRequestDone = true;
        }

        @Override
        protected void onPreExecute() {
        }

    }


    /**
     * Creates the clip on the server, optionally creating a new category first. On success it
     * records the clip locally, returns it to the caller, shows a confirmation dialog and closes
     * the activity five seconds later.
     */
    public class CreateClipTask extends AsyncTask<String, Integer, String> {

        public final ActivityPublicClipCreation activity = ActivityPublicClipCreation.this;

        public String encodedDescription;
        public String encodedTitle;
        public String encodedCategoryName;
        public String description;
        public String title;
        public String categoryName;
        /**
         * True only when onPreExecute showed the progress dialog, so that only a shown dialog is
         * dismissed.
         */
        private boolean progressShown;


        @Override
        protected String doInBackground(String... urls) {



            int startTPlus = UNSET_VALUE;

            //ms
            long diff = (endTime - startTime);

            String authToken = AccountManager.instance.authToken;


            if (useRom) {
                startTPlus = CacheOffsets.romAlertAdjustment;
            } else {
                startTPlus = CacheOffsets.continuousAlertAdjustment;
            }


            // Stays in milliseconds, unlike the seconds value sent by the alert request.
            long clipStartTime = (startTime - startTPlus * 1000);

            String urlStr;
            JSONObject object;
            JSONObject object2;

            // wait until the alert URL request has finished
            while (!alertRequestDone) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (createNewCategory) {
                // An empty name ends the task before any server request, and the "enter category"
                // notice is shown.
                if (categoryName.isEmpty()) {
                    AnalyticsLogger.logPopup("share_no_cat_given_p");
                    // The progress dialog is closed first, so onPostExecute does not close the notice.
                    if (progressShown) dismissDialog();
                    progressShown = false;
                    showDialog("", AppUtils.getLocalizedString(ActivityPublicClipCreation.this, R.string.enter_category), 0);
                    return null;
                }

                // The category id comes from a nested parse: the top-level "result" field holds a
                // JSON string, and that string's "id" field is the id.
                String categoryUrl = serverUrl + "/createcategory?uid=" + userId + "&name=" + encodedCategoryName + "&token=" + authToken;
                String response = ApiClient.requestBody(categoryUrl, null, "GET", new String());
                try {
                    object = new JSONObject(response);
                    String resultString = object.getString("result");
                    try {
                        object2 = new JSONObject(resultString);
                        // When either parse fails, the task stops before the clip request and
                        // categoryId keeps its earlier value.
                        categoryId = object2.getString("id");
                    } catch (JSONException e) {
                        // the category id stays unchanged
                        return null;
                    }

                } catch (JSONException e) {
                    // the category id stays unchanged
                    return null;
                }
            }

            // shared and allowmanything are always sent as 1. The start is the adjusted
            // millisecond value, and the end and duration are in milliseconds.
            urlStr = serverUrl + "/createclipfromalertmp4?title=" + encodedTitle + "&description=" + encodedDescription + "&categoryId=" + categoryId + "&uid=" + userId + "&shared=" + (1) + "&allowmanything=" + (1) + "&startt=" + (clipStartTime) + "&endt=" + (endTime) + "&duration=" + diff + "&alertid=" + alertId  + "&token=" + authToken;
            String response = ApiClient.requestBody(urlStr, null, "GET", new String());
            try {
                object = new JSONObject(response);
                // Only a successfully parsed "result" sets clipId, and onPostExecute acts only
                // when clipId is non-null.
                clipId = object.getString("result");
            } catch (JSONException e) {
                // no clip id is set
            }
            return null;

        }

        @Override
        protected void onPostExecute(String response) {

            // Shows the Done text again that onPreExecute hid.
            headerBar.setRightTextVisibility(View.VISIBLE);

            if (progressShown) dismissDialog();

            // When clipId is null, the activity stays open and nothing is returned, so the user
            // can tap Done again.
            if (clipId != null) {
                CameraStream c = new CameraStream(clipId, startTime, endTime, "", title, description, categoryId, 1, 0, 0, 1, 0, 0, (int) alertId, 0, 0, favourite, false);


                // currentDevice.streams is created on first use, so the new clip can be appended.
                if (currentDevice.streams == null) {

                    ArrayList<CameraStream> l = new ArrayList<>();
                    currentDevice.streams = l;
                }
                currentDevice.streams.add(c);


                Intent returnIntent = new Intent();
                returnIntent.putExtra("publicClip", c);
                returnIntent.putExtra("categoryId", categoryId);
                returnIntent.putExtra("title", title);
                returnIntent.putExtra("description", description);
                setResult(Activity.RESULT_OK, returnIntent);

                showDialog("", "", 13);

                // The Handler is created on the UI thread here. It finishes the activity five
                // seconds later, which leaves the confirmation dialog (type 13) on screen until
                // then.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new FinishActivityRunnable(this), 5000);
            }

        }


        @Override
        protected void onPreExecute() {
            headerBar.setRightTextVisibility(View.GONE);
            // A progress dialog is shown only while the alert request is still pending. If it has
            // already finished, the task runs without one.
            progressShown = !alertRequestDone;
            if (progressShown) showDialog("", "", 3);

            // Views are read here on the UI thread because doInBackground must not touch them.
            // Values are URL-encoded as UTF-8, so a title such as "My clip" is sent as "My+clip".
            description = editClipDescription.getText().toString();
            title = editClipTitle.getText().toString();
            categoryName = editTextNewCategory.getText().toString();
            try {
                encodedDescription = URLEncoder.encode(description, "UTF-8");
                encodedTitle = URLEncoder.encode(title, "UTF-8");
                encodedCategoryName = URLEncoder.encode(categoryName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited title, description and category for clipId. The token goes both as a query
     * parameter and in the x-token header. The response is not inspected, so the result is
     * returned and the activity finishes either way.
     */
    public class EditClipTask extends AsyncTask<String, Integer, String> {


        public String description;
        public String title;

        public String encodedDescription = "";
        public String encodedTitle = "";


        @Override
        protected String doInBackground(String... urls) {

            // The millisecond difference is cast to int; for example, 1,000,000 to 1,030,000 gives
            // 30000.
            int duration = (int) (endTime - startTime);

            AccountManager accountManager = AccountManager.instance;
            String authToken = accountManager.authToken;


            // An encoding failure ends the background work without any request, but onPostExecute
            // still runs.
            try {
                encodedTitle = URLEncoder.encode(title, "UTF-8");
                encodedDescription = URLEncoder.encode(description.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            String urlStr = serverUrl + "/editclip?uid=" + userId + "&id=" + clipId + "&title=" + encodedTitle + "&description=" + encodedDescription + "&categoryId=" + categoryId + "&shared=" + 1 + "&allowmanything=" + 1 + "&user_favourite=" + favourite + "&startt=" + startTime + "&endt=" + endTime + "&duration=" + duration+"&token="+authToken;

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("x-token", accountManager.authToken);

            ApiClient.requestJsonWithHeaders(urlStr, null, "GET", null, headerMap);


            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Closes the progress dialog that onPreExecute opened.
            dismissDialog();


                Intent returnIntent = new Intent();
                returnIntent.putExtra("categoryId", categoryId);
                returnIntent.putExtra("title", title);
                returnIntent.putExtra("description", description);
                // allowPelvilor is always returned as 1, matching the fixed allowmanything=1 in
                // the request.
                returnIntent.putExtra("allowPelvilor", 1);
                setResult(Activity.RESULT_OK, returnIntent);

                finish();


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The title and description are captured when the task starts, so later edits are not
            // sent.
            showDialog("", "", 3);
            title = editClipTitle.getText().toString();
            description = editClipDescription.getText().toString();


        }




    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public synchronized void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
