/*
 * A text-only tutorial page. It inflates its layout, gives the heading and list title the bold
 * helper's typeface and gives the three list items the regular one. It has no video, so the
 * inherited stopVideo stays a no-op.
 */
package app.installer.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class TutorialPage1Fragment extends TutorialFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_tutorial_fragment1, container, false);

         applyBoldFont((TextView) view.findViewById(R.id.installerTutTopText));
        applyBoldFont((TextView) view.findViewById(R.id.installerTutListTopText));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutListText1));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutListText2));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutListText3));
        return view;
    }
}
