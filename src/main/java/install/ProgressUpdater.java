/*
 * Applies one progress value to the install screen on the UI thread. Every value moves the
 * progress bar. 100 switches to the completed state and picks a default-settings warning from the
 * account license's resolutions. -1 shows the install error with a back button wired to retry, and
 * -2 shows that the uninstall is complete. Any other value changes only the bar.
 */
package install;

import app.account.AccountManager;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.Iterator;

import app.license.License;

public final class ProgressUpdater implements Runnable {
    public final InstallFragment fragment;
    public final int progress;

    public ProgressUpdater(InstallFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public final void run() {
        InstallFragment fragment = this.fragment;
        int progress = this.progress;
        // Runs for every value, including the negative status codes.
        fragment.progressBar.setProgress(progress);
        if (progress == 100) {
            fragment.hideHint();
            fragment.statusText.setText(fragment.getString(R.string.install_complete));
            fragment.progressText.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.smallProgressBar.setVisibility(View.GONE);
            fragment.continueButtonHolder.setVisibility(View.VISIBLE);
            fragment.continueButtonHolder.setOnClickListener(fragment.continueClickListener);

            // AccountManager.instance and its license must be non-null. An empty resolution map
            // leaves empty true, as does one entry with total 5 and used 0; one entry with total 5
            // and used 2, or any two entries, sets it false.
            License cloudLicense = AccountManager.instance.license;
            // true while the license has a single resolution without both counts set
            boolean empty = true;
            Iterator resolutionKeys = cloudLicense.getResolutions().keySet().iterator();
            while (resolutionKeys.hasNext()) {
                String resolutionSetting = (String) resolutionKeys.next();
                License.Resolution resolution = (License.Resolution) cloudLicense.getResolutions().get(resolutionSetting);
                if (cloudLicense.getResolutions().size() > 1 || resolution.total > 0 && resolution.used > 0) {
                    empty = false;
                    break;
                }
            }

            Iterator keys;
            // Three outcomes: empty formats the note with the single key; a single resolution with
            // both counts above zero gets the new-cameras recording message; two or more
            // resolutions are decided by their summed counts.
            if (empty) {
                keys = AccountManager.instance.license.getResolutions().keySet().iterator();

                String lastKey;
                // The loop body is empty: the update clause stores each key in turn, so lastKey
                // ends as the last key, or stays "" for an empty map. This branch has at most one
                // key, so map order does not matter; replaceAll strips "MP", e.g. "4MP" becomes
                // "4".
                for (lastKey = ""; keys.hasNext(); lastKey = (String) keys.next()) {
                }

                ((ProgressScreenView) fragment.viewHolder).showWarning(String.format(fragment.getStringSafe(R.string.note_videoloft_overrides_settings), lastKey.replaceAll("MP", "")));
            } else if (AccountManager.instance.license.getResolutions().size() < 2) {
                ((ProgressScreenView) fragment.viewHolder).showWarning(fragment.getStringSafe(R.string.recording_mode_default_new_cameras));
            } else {
                // E.g. totals 3 and 2 with used 0 and 0 give usedSum 0 and the resolution-default
                // message; used 1 and 0 make both sums positive and give the default-settings
                // message.
                int totalSum = 0;
                int usedSum = 0;
                keys = AccountManager.instance.license.getResolutions().keySet().iterator();

                while (keys.hasNext()) {
                    String rKey = (String) keys.next();
                    License.Resolution res = (License.Resolution) AccountManager.instance.license.getResolutions().get(rKey);
                    totalSum += res.total;
                    usedSum += res.used;
                }
                if (totalSum == 0 || usedSum == 0) {
                    ((ProgressScreenView) fragment.viewHolder).showWarning(fragment.getStringSafe(R.string.resolution_default_for_new_cameras));
                } else {
                    ((ProgressScreenView) fragment.viewHolder).showWarning(fragment.getStringSafe(R.string.default_settings_for_new_cameras));
                }
            }

        } else if (progress == -1) {
            // -1 and -2 are status codes, not percentages. On error the continue button is
            // relabelled back and given the retry listener, the small bar is hidden but keeps its
            // space, and the presenter's callback logs the action.
            fragment.hideHint();
            ((TextView) fragment.continueButtonHolder.findViewById(R.id.continueButtonText)).setText(fragment.getString(R.string.back));
            fragment.statusText.setText(fragment.getString(R.string.install_error));
            fragment.smallProgressBar.setVisibility(View.INVISIBLE);
            fragment.continueButtonHolder.setVisibility(View.VISIBLE);
            fragment.continueButtonHolder.setOnClickListener(fragment.retryClickListener);
            ((InstallPresenter) fragment.presenter).getCallback().logAction("adapter_no_connection");
        } else if (progress == -2) {
            // Uninstall done: both bars are hidden but keep their space, and the continue listener
            // is attached as after an install.
            fragment.hideHint();
            fragment.statusText.setText(fragment.getStringSafe(R.string.uninstall_complete));
            fragment.smallProgressBar.setVisibility(View.INVISIBLE);
            fragment.progressBar.setVisibility(View.INVISIBLE);
            fragment.continueButtonHolder.setVisibility(View.VISIBLE);
            fragment.continueButtonHolder.setOnClickListener(fragment.continueClickListener);
        }

    }
}
