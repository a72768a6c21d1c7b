/*
 * Inflates the install progress layout and passes its text views and progress bar through
 * DrmFactory with bold or normal style codes; showWarning later reveals and fills the
 * default-settings warning.
 */
package install;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.DrmFactory;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import views.BaseViewHolder;

public class ProgressScreenView extends BaseViewHolder {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Style codes passed to DrmFactory for each text view.
        int normal = 1;
        int bold = 2;
        // Inflated without attaching to container, so the returned view is attached by the caller.
        View view = inflater.inflate(R.layout.fragment_na_progress_screen, container, false);

        // Each DrmFactory call gets the view returned by the call before it plus the next id,
        // chaining hintText, progressText, continueButtonText, progressText again, status, note,
        // defaultSettingsText and progressBar; the order fixes which view and id each call
        // receives.
        TextView progressTextView = (TextView) DrmFactory.setFontAndFind(bold, (TextView) view.findViewById(R.id.hintText), view, R.id.progressText);
        TextView continueButtonText = (TextView) DrmFactory.setFontAndFind(normal, progressTextView, view, R.id.continueButtonText);
        TextView progressTextAgain = (TextView) DrmFactory.setFontAndFind(normal, continueButtonText, view, R.id.progressText);
        TextView status = (TextView) DrmFactory.setFontAndFind(normal, progressTextAgain, view, R.id.status);
        TextView note = (TextView) DrmFactory.setFontAndFind(bold, status, view, R.id.note);
        TextView defaultSettingsText = (TextView) DrmFactory.setFontAndFind(normal, note, view, R.id.defaultSettingsText);

        // The last call must return the view with id progressBar for the ProgressBar cast to
        // succeed.
        AppUtils.styleProgressBar((ProgressBar) DrmFactory.setFontAndFind(normal, defaultSettingsText, view, R.id.progressBar));
        return view;
    }

    /**
     * Makes the default-settings warning visible and sets its text, replacing any earlier text.
     * This needs view to exist already.
     */
    public void showWarning(String str) {
        // defaultSettingsText is looked up inside the warning container, not across the whole
        // view.
        view.findViewById(R.id.default_settings_warning).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.default_settings_warning).findViewById(R.id.defaultSettingsText)).setText(str);
    }
}
