package app.ui;

import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityCameraTags;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;

import app.account.PopupDialogFragment;

/**
 * The new or edit tag dialog of the camera tags screen. Position 0 adds a tag; a positive position
 * edits the tag at position - 1. On OK the typed name is stored and the tags are uploaded.
 */
public class TagEditCallback implements PopupDialogFragment.DialogCallback {
    public final ActivityCameraTags activity;
    public final int position;

    public TagEditCallback(ActivityCameraTags activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public EditText tagInput() {
        PopupDialogFragment dialog = activity.dialogFragment;
        return dialog == null || dialog.content == null ? null : (EditText) dialog.content.findViewById(R.id.tagEditText);
    }

    @Override
    public void onShown() {
        EditText input = tagInput();
        if (input != null && position > 0) {
            input.setText(BaseCameraActivity.currentDevice.extras.optString(position - 1));
        }
    }

    @Override
    public void onResult(int button) {
        EditText input = tagInput();
        if (button != 0 || input == null) {
            return;
        }
        String tag = input.getText().toString().trim();
        if (tag.isEmpty()) {
            return;
        }
        JSONArray extras = BaseCameraActivity.currentDevice.extras;
        try {
            if (position > 0) {
                extras.put(position - 1, tag);
            } else {
                extras.put(tag);
            }
        } catch (JSONException e) {
            return;
        }
        activity.tagAdapter.setTags(extras);
        activity.tagAdapter.notifyDataSetChanged();
        ActivityCameraTags.uploadTags(activity);
    }
}
