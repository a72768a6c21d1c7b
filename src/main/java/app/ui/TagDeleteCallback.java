package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCameraTags;

import org.json.JSONArray;

import app.account.PopupDialogFragment;

/**
 * Confirms deleting the tag shown at a list position (tag index position - 1), then uploads the
 * remaining tags.
 */
public class TagDeleteCallback implements PopupDialogFragment.DialogCallback {
    public final ActivityCameraTags activity;
    public final int position;

    public TagDeleteCallback(ActivityCameraTags activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onResult(int button) {
        JSONArray extras = BaseCameraActivity.currentDevice.extras;
        if (button != 0 || position < 1 || position > extras.length()) {
            return;
        }
        extras.remove(position - 1);
        activity.tagAdapter.setTags(extras);
        activity.tagAdapter.notifyDataSetChanged();
        ActivityCameraTags.uploadTags(activity);
    }
}
