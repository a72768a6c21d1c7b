/*
 * Inflates a layout with two image buttons and reads no arguments. The go_to_facebook_button image
 * reports 0 and the finish_button image reports 1 to the optional listener. Either tap marks the
 * fragment notified and dismisses it.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;

public class FacebookPromptDialog extends DialogContent {

    public FacebookPromptDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        // No title or content is set, so every visible element except the click handling comes
        // from the layout.
        rootView = inflater.inflate(layoutId, container);

        ImageView facebookButton = rootView.findViewById(R.id.go_to_facebook_button);
        ImageView finishButton = rootView.findViewById(R.id.finish_button);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing listener does not block closing; the choice is just not passed on.
                if (listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onResult(1);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

    }

}
