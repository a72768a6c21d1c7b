/*
 * Asks whether the user has a recorder, using yes and no buttons. Their clicks go to a
 * ClickHandler with id 4 and a ClickDispatcher with id 3, each with this fragment as target. The
 * host must implement HaveRecorderListener, and the fragment holds that listener from attach.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class HaveRecorderFragment extends BaseFragment {

    public HaveRecorderListener listener;
    /**
     * Both click objects are built at construction with this fragment as target, so the same
     * instances serve every view this fragment inflates.
     */
    public View.OnClickListener yesClickListener = new ClickHandler(this, 4);
    public View.OnClickListener noClickListener = new ClickDispatcher(this, 3);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HaveRecorderListener) {
            this.listener = (HaveRecorderListener)context;
            return;
        }
        // A host without HaveRecorderListener fails attach with a RuntimeException naming the
        // host.
        throw new RuntimeException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement OnHaveRecorderListener"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ca_do_you_have_recorder, viewGroup, false);
        AppUtils.applyThemeToGroup((ViewGroup)DrmFactory.setFontAndFind(1, (TextView)DrmFactory.setFontAndFind(1, (TextView)DrmFactory.setFontAndFind(1, (TextView)view.findViewById(R.id.yesText), view, R.id.noText), view, R.id.caFragmentText), view, R.id.yesButton), 0);
        // Both buttons get theme value 0; the yes button gets it through the result of the nested
        // font calls above.
        AppUtils.applyThemeToGroup((ViewGroup)view.findViewById(R.id.noButton), 0);
        view.findViewById(R.id.yesButton).setOnClickListener(this.yesClickListener);
        view.findViewById(R.id.noButton).setOnClickListener(this.noClickListener);
        return view;
    }

    public interface HaveRecorderListener {

        void onYesSelected2();

        void onNoSelected2();
    }

}
