/*
 * Click handler that inflates the sharing info bubble, shows it as a popup centred on the clicked
 * view, makes the activity's transparent overlay visible, and hides the overlay again when the
 * popup is dismissed. It writes the popup's text view into the activity's shareText field,
 * replacing the earlier one on every click, and gives it the bold typeface.
 */
package app.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Shows the sharing info popup with the overlay behind it; the overlay is hidden
 * again when the popup is dismissed.
 */
public class EventInfoPopupListener implements View.OnClickListener {

    public final ActivityEventFlow activity;

    public EventInfoPopupListener(ActivityEventFlow pActivity) {
        activity = pActivity;
    }

    @Override
    public void onClick(View view) {
        final BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.custom_information_sharing_popup, null);
        final PopupWindow popupWindow = BubblePopupHelper.create(activity, bubbleLayout);
        activity.shareText = bubbleLayout.findViewById(R.id.infoText);
        activity.shareText.setTypeface(activity.boldTypeface);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        activity.transparentOverlay.setVisibility(View.VISIBLE);
        // The listener is attached after the popup is shown, which still works because nothing can
        // dismiss the popup until this click handler returns; the visibility check turns the hide
        // into a no-op if the overlay is already gone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (activity.transparentOverlay.getVisibility() == View.VISIBLE) {
                    activity.transparentOverlay.setVisibility(View.GONE);
                }
            }
        });
    }


}
