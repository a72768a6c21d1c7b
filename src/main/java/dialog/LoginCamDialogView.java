/*
 * Builds the body of the non-cancelable camera login-required dialog, with a title and a content
 * view that the host then restyles and fills from its arguments.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

public class LoginCamDialogView extends  BaseDialogView {

    public LoginCamDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_login_third_party_cam, container, false);

        TextView title = contentView.findViewById(androidx.core.R.id.title);
        // The string is looked up with the application-wide context rather than the host fragment.
        // The host replaces it when the title argument is non-empty and hides the view when it is
        // empty, so this text never shows as given.
        title.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.login_required));
        title.setTextColor(Color.GRAY);
        title.setTypeface(titleFont);

        TextView content = contentView.findViewById(com.google.android.material.R.id.content);
        content.setTypeface(contentFont);

        host.setCancelable(false);

        return contentView;
    }
}
