/*
 * Shows the recorder brands that the host installation activity lists as compatible, along with a
 * continue button. Through ActionClickListener id 0, a click on that button calls the host's
 * onContinueClicked. The host must implement CompatibleRecordersListener and must be a
 * CAInstallationActivity whose compatibleDevices is set before the view is created.
 */
package app.evvinor.ui;

import app.ui.BaseFragment;

import android.content.Context;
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
import app.ui.DrmFactory;
import app.util.AppUtils;

public class CompatibleRecordersFragment extends BaseFragment {

    /**
     * Built at construction with this fragment as target. It reads listener on click, so it relies
     * on onAttach having run.
     */
    public View.OnClickListener continueClickListener = new ActionClickListener(this, 0);
    public CompatibleRecordersListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CompatibleRecordersListener) {
            this.listener = (CompatibleRecordersListener)context;
            return;
        }
        // A host without the listener fails attach with a RuntimeException naming the host.
        throw new RuntimeException(androidx.recyclerview.widget.RequestObservables.concat(context, new StringBuilder(), " must implement OnCompatibleRecorderListener"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_ca_compatible_recorders, viewGroup, false);
        AppUtils.applyThemeToGroup((ViewGroup)DrmFactory.setFontAndFind(1, (TextView)DrmFactory.setFontAndFind(1, (TextView)view.findViewById(R.id.continueText), view, R.id.caFragmentText), view, R.id.continueButton), 0);
        view.findViewById(R.id.continueButton).setOnClickListener(this.continueClickListener);
        ListView brandsList = (ListView)view.findViewById(R.id.compatibleBrandsList);
        ArrayList<String> brands = new ArrayList<>();
        // Only the "recorders" array is read. If that key is missing or not an array, optJSONArray
        // returns null and the list stays empty.
        JSONArray recorders = ((CAInstallationActivity)this.getActivity()).compatibleDevices.optJSONArray("recorders");
        if (recorders != null) {
            for (int i = 0; i < recorders.length(); ++i) {
                // optString adds non-string entries in their string form, one row per array
                // element in array order.
                brands.add(recorders.optString(i));
            }
        }
        brandsList.setAdapter(new BrandAdapter(this.getContext(), brands));
        return view;
    }

    public interface CompatibleRecordersListener {

        void onContinueClicked();
    }
}
