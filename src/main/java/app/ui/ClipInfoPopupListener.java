/*
 * Click handler that inflates the sharing info bubble, wraps it in a popup window centred on the
 * clicked view, and shows the activity's transparent overlay behind it. It writes the popup's text
 * view into the activity's shareClipText field, replacing the earlier one on every click, and
 * gives it the activity's text font.
 */
package app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Shows the sharing info popup with the overlay behind it.
 */
public class ClipInfoPopupListener implements View.OnClickListener {

    public final ActivityPublicClipFlow activity;

    public ClipInfoPopupListener(ActivityPublicClipFlow pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        final BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.custom_information_sharing_popup, null);
        final PopupWindow popupWindow = BubblePopupHelper.create(activity, bubbleLayout);
        activity.shareClipText = bubbleLayout.findViewById(R.id.infoText);
        activity.shareClipText.setTypeface(activity.textFont);
        // No dismiss listener is set, so closing the popup leaves the overlay visible;
        // ClipFlowHideListener hides it on click.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        activity.transparentOverlay.setVisibility(View.VISIBLE);
    }


}
