/*
 * A tutorial page that shows body text with a highlighted amount plus an inline video. If the body
 * text holds the pound-prefixed amount, the locale's dollar or euro symbol is swapped in, and the
 * amount is then enlarged and bolded through SpanUtils. The video view gets its stream URL and
 * preview image and is wrapped in a VideoHolder, kept in controller, which onPause and stopVideo
 * use to stop playback.
 */
package app.installer.pages;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.Currency;
import java.util.Locale;

import media.VideoHolder;

public class TutorialPage2Fragment extends TutorialFragment {

    public VideoHolder controller;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)   {
        View view = inflater.inflate(R.layout.fragment_installer_tutorial_fragment2, container, false);

        applyBoldFont((TextView) view.findViewById(R.id.installerTutTopTextPage2));
        TextView textView = (TextView) view.findViewById(R.id.installerTutTextPage2);
        applyRegularFont(textView);

        // Show the amount in the local currency when it is dollars or euros
        String currencySymbol = (Currency.getInstance(Locale.getDefault()).getSymbol()).replaceAll("\\w", "");

        // replaceAll("\\w", "") strips letters and digits from the symbol, so a prefixed form such
        // as "US$" or "CA$" becomes "$" and takes the dollar branch. Currency.getInstance throws
        // IllegalArgumentException when the default locale has no supported country.
        if (currencySymbol.equals("$"))
        {
            // The replaced text is set first so that the SpannableString built from getText()
            // holds the new amount. For example, "earn £24,000" becomes "earn $24,000", and the
            // spans are then applied to "$24,000".
            final String stringToBeTransformed = textView.getText().toString().replace("\u00a324,000", "$24,000");
            String money = stringToBeTransformed;
            textView.setText(money);

            SpannableString message = new SpannableString(textView.getText().toString());
            SpanUtils.setRelativeSize(message, "$24,000", 2f);
            SpanUtils.setBold(message, "$24,000");

            textView.setText(message);
        }

        else if (currencySymbol.equals("\u20ac"))
        {
            final String stringToBeTransformed = textView.getText().toString().replace("\u00a324,000", "\u20ac24,000");
            String money = stringToBeTransformed;
            textView.setText(money);

            SpannableString message = new SpannableString(textView.getText().toString());
            SpanUtils.setRelativeSize(message, "\u20ac24,000", 2f);
            SpanUtils.setBold(message, "\u20ac24,000");

            textView.setText(message);
        }
        else
        {
            // Pounds and any other currency keep the original amount and only get the size and
            // bold styling.
            SpannableString message = new SpannableString(textView.getText().toString());
            SpanUtils.setRelativeSize(message, "\u00a324,000", 2f);
            SpanUtils.setBold(message, "\u00a324,000");

            textView.setText(message);
        }



        applyRegularFont((TextView) view.findViewById(R.id.installerTutTextAboveVideoPage2));
        MediaPlayerViewImpl media = (MediaPlayerViewImpl) view.findViewById(R.id.installerTutVideoViewPage2);
        media.setVideoURL("https://cdn.example/tutorials/partner-programme/partner.m3u8");

        media.setPreviewImage(PelvilorApplication.appContext.getResources().getDrawable(R.drawable.video1_thumb));

        // controller is only created here, so onPause and stopVideo need the view to have been created
        // first.
        controller = new VideoHolder(media);

        return view;
    }

    /**
     * Stops playback when this page is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MediaPlayerViewImpl) controller.playerView).controller.stop();
    }

    /**
     * Overrides the base no-op so that code holding a TutorialFragment can stop this page's video.
     * VideoPlayerController.stop() returns at once when not playing, so calling this after onPause
     * has no further effect.
     */
    @Override
    public void stopVideo() {
        ((MediaPlayerViewImpl) controller.playerView).controller.stop();
    }
}
