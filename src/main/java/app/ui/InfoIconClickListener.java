package app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

/**
 * Shows the sharing info popup with the overlay behind it; ClipCreationClickListener hides the
 * overlay again on a tap.
 */
public class InfoIconClickListener implements View.OnClickListener {

    public final ActivityPublicClipCreation activity;

    public InfoIconClickListener(ActivityPublicClipCreation pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.custom_information_sharing_popup, null);
        PopupWindow popupWindow = BubblePopupHelper.create(activity, bubbleLayout);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        activity.transparentOverlay.setVisibility(View.VISIBLE);
        activity.hasPendingUpdate = true;
    }
}
