/*
 * Shows the list of compatible camera brands and a continue button during setup. The brand names
 * come from the setup activity's compatibleDevices JSON under the key cameras. They are shown in a
 * ListView through BrandAdapter. The host must implement OnCompatibleRecorderListener. The
 * continue button uses ClickHandler with code 3, and the learn-more link gets NoOpClickListener.
 */
package app.evvinor.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONArray;

import app.setup.BrandAdapter;
import app.ui.BaseFragment;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;

public class CompatibleCamerasFragment extends BaseFragment {

    public View.OnClickListener continueClickListener = new ClickHandler(this, 3);
    /**
     * The learn-more text is underlined and clickable, but this shared listener does nothing on a
     * tap.
     */
    public View.OnClickListener learnMoreClickListener = NoOpClickListener.INSTANCE;
    public OnCompatibleRecorderListener host;

    public interface OnCompatibleRecorderListener {
        void onCompatibleContinue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked with instanceof, so a host without the interface gets a RuntimeException that
        // names the context.
        if (context instanceof OnCompatibleRecorderListener) {
            host = (OnCompatibleRecorderListener) context;

        } else {
            throw new RuntimeException(context + " must implement OnCompatibleRecorderListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ca_compatible_cameras, container, false);

        // each call styles the given label and returns the next view by id
        TextView caFragmentText = (TextView) DrmFactory.setFontAndFind(1, (TextView) rootView.findViewById(R.id.continueText), rootView, R.id.caFragmentText);
        TextView infoText = (TextView) DrmFactory.setFontAndFind(1, caFragmentText, rootView, R.id.infoText);
        TextView learnMoreText = (TextView) DrmFactory.setFontAndFind(1, infoText, rootView, R.id.learnMoreText);
        ((TextView) DrmFactory.setFontAndFind(1, learnMoreText, rootView, R.id.learnMoreText)).setPaintFlags(((TextView)rootView.findViewById(R.id.learnMoreText)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ((TextView)rootView.findViewById(R.id.learnMoreText)).setOnClickListener(learnMoreClickListener);

        // Cast to ViewGroup for theming, so the continue button must be a container in this
        // layout.
        ViewGroup contentBaseView = (ViewGroup) rootView.findViewById(R.id.continueButton);
        AppUtils.applyThemeToGroup(contentBaseView, 0);

        View view = rootView.findViewById(R.id.continueButton);
        view.setOnClickListener(continueClickListener);


        ListView brandsList = (ListView) rootView.findViewById(R.id.compatibleBrandsList);

        ArrayList<String> cameras = new ArrayList<>();

        // optJSONArray yields null when cameras is missing or is not an array, and the list is
        // then left empty instead of throwing. compatibleDevices must already be set on the
        // activity before this view is created.
        JSONArray compatibleCamerasArray = getCaActivity().compatibleDevices.optJSONArray("cameras");

        if (compatibleCamerasArray != null) {
            for (int i = 0, len = compatibleCamerasArray.length(); i < len; i++) {
                // optString converts each element to text, so entries such as numbers still show
                // up as brand rows.
                cameras.add(compatibleCamerasArray.optString(i));
            }
        }

        // getContext() is available here because onCreateView runs while the fragment is attached.
        brandsList.setAdapter(new BrandAdapter(getContext(), cameras));

        return rootView;
    }

    public static final int NO_FLAGS = 	0x00000000;
}
