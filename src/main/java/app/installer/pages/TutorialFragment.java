/*
 * Base class for the tutorial pages. It offers helpers that set a TextView's typeface from
 * AppUtils by style, and a stopVideo hook that does nothing here; the video pages override it.
 */
package app.installer.pages;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

public class TutorialFragment extends Fragment {
    public void applyRegularFont(TextView textView) {
        Typeface face = AppUtils.getTypefaceForStyle(Typeface.NORMAL);

        textView.setTypeface(face);
    }

    public void applyBoldFont(TextView textView) {
        Typeface face = AppUtils.getTypefaceForStyle(2);
        textView.setTypeface(face);
    }

    public void stopVideo() {

    }
}
