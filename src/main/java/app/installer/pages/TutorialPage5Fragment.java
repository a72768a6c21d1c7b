/*
 * The final tutorial page. It styles its texts and wires the continue button, which opens
 * ActivitySelectFunction and then marks the tutorial as viewed in AccountManager's preferences
 * editor. It also holds a ClickableSpan for emailing the support address and an EmailSupportHelper
 * created in onCreate.
 */
package app.installer.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AccountManager;

import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;

import support.EmailSupportHelper;

public class TutorialPage5Fragment extends TutorialFragment {

    public EmailSupportHelper helper;
    /**
     * Sends an ACTION_SENDTO intent with a mailto: URI through a chooser with an empty title. The
     * address also goes into EXTRA_EMAIL as a one-element array.
     */
    ClickableSpan emailSpan = new ClickableSpan(){
        @Override
        public void onClick(View widget) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("plain/text");
                emailIntent.setData(Uri.parse("mailto:partnersupport@support.example"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"partnersupport@support.example"});

                 Intent chooser = Intent.createChooser(emailIntent, "");
                 startActivity(chooser);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // helper is created in onCreate, before onCreateView builds the view.
        helper = new EmailSupportHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_tutorial_fragment5, container, false);

        applyBoldFont((TextView) view.findViewById(R.id.installerTutTopTextPage5));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutText1Page5));
        applyRegularFont((TextView) view.findViewById(R.id.installerTutText2Page5));

        // The cast requires continueButton in this layout to be a LinearLayout; the whole row acts
        // as the button.
        LinearLayout linkClickable =  (LinearLayout) view.findViewById(R.id.continueButton);

        linkClickable.setOnClickListener(continueClickListener);

        return view;
   }

    /**
     * Declared after onCreateView in the source, but field initialisers run when the fragment is
     * constructed, so this listener is already non-null when onCreateView attaches it.
     */
    public View.OnClickListener continueClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag is written after the activity start is requested; if startActivity throws, it stays unset.
        startActivity(new Intent(getActivity(), ActivitySelectFunction.class));
        AccountManager.instance.prefsEditor.putBoolean("tutorialScreenViewed", true);
      }
    };

}
