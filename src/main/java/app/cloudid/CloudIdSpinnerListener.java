/*
 * Copies the cloud id chosen in the spinner into the entry field and puts the cursor after its
 * last character.
 */
package app.cloudid;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pelvilor.manythingviewer.R;

public class CloudIdSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final EnterCloudIdFragment fragment;
    /**
     * The fragment's root view given at construction, searched for the entry field; it is not the
     * clicked row.
     */
    public final View view;

    public CloudIdSpinnerListener(EnterCloudIdFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view2, int position, long id) {
        ((EditText)view.findViewById(R.id.enterCloudId)).setText(fragment.cloudIds.get(position));
        ((EditText)view.findViewById(R.id.enterCloudId)).setSelection(fragment.cloudIds.get(position).length());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
