/*
 * Shows a list of supported camera model names. onCreateView inflates the layout, applies fonts
 * and starts FetchCamerasTask, which downloads a JSON catalogue in the background and flattens its
 * brand, series and model nesting into cameraNames. Back on the main thread, the task wraps a copy
 * of that list in CameraListAdapter and attaches it to the list view, provided the fragment still
 * has an activity and a view.
 */
package app.account;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tutorial
 *
 */
public class SupportedCamerasFragment extends androidx.fragment.app.Fragment
{
    public static final String TAG = SupportedCamerasFragment.class.getSimpleName();

    /**
     * Filled on the background thread; a copy is handed to the adapter in onPostExecute.
     */
    public final ArrayList<String> cameraNames = new ArrayList<String>();

    public CameraListAdapter adapter;

    public final JsonHttpClient apiClient = new JsonHttpClient();
    /**
     * Set in onCreateView before the fetch task starts, so onPostExecute can find it.
     */
    public ListView listView;


    /**
     * constructor
     */
    public SupportedCamerasFragment()
    {
    }

    /**
     * Array adapter whose item ids come from a name-to-index map built once in the constructor,
     * which is why it can report stable ids.
     */
    public class CameraListAdapter extends ArrayAdapter<String>
    {
        // for implementing stable ids, the underlying data list should not be reallocated
        public HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public CameraListAdapter(Context context, int textViewResourceId, List<String> objects) {

            super(context, textViewResourceId, objects);

            // A later duplicate overwrites the earlier index: for the list a, b, a the map holds a
            // to 2 and b to 1, so both a rows share id 2.
            for (int i = 0; i < objects.size(); ++i)
                mIdMap.put(objects.get(i), i);
        }

        @Override
        public long getItemId(int position) {

            String item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        //
        // load main layout for this view
        //
        ViewGroup rootView = (ViewGroup)inflater.inflate(
                R.layout.fragment_tutorial_step_1, container, false);

        //
        // add fonts
        //
        Typeface headingFont = AppUtils.getTypefaceForStyle( 2 );
        // Style 2 goes to the heading text view and style 1 to the body text view.
        Typeface bodyTextFont = AppUtils.getTypefaceForStyle( 1 );

        TextView tutorialHeadingTextView;

        tutorialHeadingTextView = (TextView)rootView.findViewById(R.id.tutorialStep1TextView1);
        tutorialHeadingTextView.setTypeface(headingFont);

        TextView tutorialTextView;
        tutorialTextView = (TextView)rootView.findViewById(R.id.tutorialStep1TextView2);
        tutorialTextView.setTypeface(bodyTextFont);

        //
        // get ref to listview
        //
        this.listView = rootView.findViewById(R.id.listView1);

        //
        // go get the list of cameras
        //
        new FetchCamerasTask().execute();

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    public class FetchCamerasTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Emptied first, so a re-run of the task replaces the list instead of appending to it.
            cameraNames.clear();

            try {

                String url = "https://assetcdn.example/ipcams/ipcams.json";

                // Requested with an empty parameter list; the whole catalogue arrives as one JSON
                // object.
                JSONObject camerasByBrand = apiClient.getJson(url, postParams);

                // Expected shape: supportedCameras maps each brand to an object whose keys are
                // series names, each holding an array of model strings. Only the model strings are
                // kept, so the same model listed under two series appears twice.
                JSONObject obj = camerasByBrand.getJSONObject("supportedCameras");

                // go through each brand
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {

                    String brand = keys.next();
                    JSONObject brandsCameras = obj.getJSONObject(brand);

                    // go through each series
                    Iterator<String> seriesList = brandsCameras.keys();
                    while (seriesList.hasNext()) {

                        String series = seriesList.next();
                        JSONArray modelJsonArray = brandsCameras.getJSONArray(series);

                        // go through each model
                        for (int i = 0; i < modelJsonArray.length(); i++) {

                            String model = modelJsonArray.getString(i);
                            String.format("Adding: %s %s %s", brand, series, model);
                            cameraNames.add(model);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing key, stops the walk; models added before it
                // stay in the list.
                e.getMessage();
            }

            // The return value is not used; onPostExecute hands a copy of cameraNames to the adapter.
            return null;
        }

        @Override
        public void onPostExecute(String result) {

            // Skips the update when the fragment has lost its activity or view by the time the
            // download finishes.
            if (getActivity() == null || getView() == null) return;
            adapter = new CameraListAdapter(
                    getActivity(),
                    android.R.layout.simple_list_item_1,
                    new ArrayList<String>(cameraNames));
            listView.setAdapter(adapter);
        }
    }
}
