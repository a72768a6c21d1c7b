/*
 * Shows a loading title, falling back to the loading___ string when the "title" argument is null
 * or empty. The title is drawn gray in the icon font, and the fragment is left cancelable with its
 * styleWindow flag set.
 */
package app.dialog;

import android.graphics.Color;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class LoadingDialog extends DialogContent {

    public LoadingDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(androidx.core.R.id.title);

        // For example, a missing title or one of zero length shows the loading___ resource; any
        // other text is shown as given.
        if (AppUtils.isNullOrEmpty(getArgs().getString("title"))) {
            titleView.setText(R.string.loading___);
        } else {
            titleView.setText(getArgs().getString("title"));
        }

        titleView.setTextColor(Color.GRAY);
        titleView.setTypeface(iconFont);

        dialog.setCancelable(true);
        dialog.styleWindow = true;

    }
}
