/*
 * A text-only tutorial page. The heading gets the bold helper's typeface and the body gets the
 * regular one. There is no video, so the inherited stopVideo stays a no-op.
 */
package app.installer.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class TutorialPage4Fragment   extends TutorialFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the FragmentManager attaches the returned view
        // to container itself.
        View view = inflater.inflate(R.layout.fragment_installer_tutorial_fragment4, container, false);

        applyBoldFont((TextView) view.findViewById(R.id.installerTutTopTextPage4));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutText1page4));

        return view;
    }
}
