/*
 * A tutorial page whose heading contains the phrase "compatible camera...", which is made a
 * clickable, coloured, underlined link that opens ActivityWebScreens with the extra type set to
 * 13. It also sets up an inline video with a preview image, held through a VideoHolder in
 * controller so that onPause and stopVideo can stop it.
 */
package app.installer.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import media.VideoHolder;

public class TutorialPage3Fragment extends TutorialFragment {

    public VideoHolder controller;
    /**
     * Built with the fragment. getActivity() is read only when the link is tapped, not when the
     * span is created.
     */
    public ClickableSpan linkSpan = new ClickableSpan(){
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), ActivityWebScreens.class);

            intent.putExtra("type",13);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_tutorial_fragment3, container, false);

        TextView textView = (TextView) view.findViewById(R.id.installerTutTopTextPage);
        applyBoldFont(textView);

        // Turn "compatible camera..." into an underlined, coloured link
        SpannableString message = new SpannableString(textView.getText().toString());
        // The link, colour and underline spans all cover the same range. If the phrase starts at
        // index 30, each span covers 30 to 50, because "compatible camera..." is 20 characters.
        // indexOf returns -1 when the phrase is absent, and setSpan then throws
        // IndexOutOfBoundsException, so the heading text must contain the exact phrase.
        message.setSpan(linkSpan,
                message.toString().indexOf("compatible camera..."),
                message.toString().indexOf("compatible camera...") + "compatible camera...".length(),
                0);

        int color  = getResources().getColor(R.color.pelvilor_orange);
        message.setSpan(new ForegroundColorSpan(color),
                message.toString().indexOf("compatible camera..."),
                message.toString().indexOf("compatible camera...") + "compatible camera...".length(),
                0);

        message.setSpan(new UnderlineSpan(),
                message.toString().indexOf("compatible camera..."),
                message.toString().indexOf("compatible camera...") + "compatible camera...".length(),
                0);

        textView.setText(message);

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, and
        // the link would look clickable but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        applyRegularFont((TextView) view.findViewById(R.id.installerTutTextAboveVideoPage2));
        MediaPlayerViewImpl media = (MediaPlayerViewImpl) view.findViewById(R.id.installerTutVideoViewPage3);

        media.setVideoURL("https://cdn.example/tutorials/hikvision/hikvision.m3u8");

        media.setPreviewImage(PelvilorApplication.appContext.getResources().getDrawable(R.drawable.video2_thumb));

        // controller is only created here, so onPause and stopVideo need the view to exist first.
        controller = new VideoHolder(media, 7);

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
     * Shares the stop path with onPause, and stop() ignores a player that is not playing, so
     * calling both has no extra effect.
     */
    @Override
    public void stopVideo() {
        ((MediaPlayerViewImpl) controller.playerView).controller.stop();
    }
}
