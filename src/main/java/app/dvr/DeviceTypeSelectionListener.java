/*
 * Reacts to a spinner choice: it shows the chosen label in typeLayout and fills the username field
 * with that preset's default. It is registered to fire even when the same item is picked again.
 */
package app.dvr;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class DeviceTypeSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * view is the fragment root captured at creation, not the row view passed to onItemSelected.
     */
    public final AddDvrFragment owner;
    public final View view;

    public DeviceTypeSelectionListener(AddDvrFragment fragment, View view) {
        owner = fragment;
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) this.view.findViewById(R.id.typeLayout)).setText(owner.presetLabels.get(position));

        // Presets are matched by label, so duplicate labels would each write, and the last match
        // wins. The username field is reached through the fragment's viewHolder.
        for (AddDvrFragment.DvrPreset preset : owner.presets){
            if(preset.label.equals(owner.presetLabels.get(position))){
                ((EditText) ((AddDvrViewCreator) owner.viewHolder).view.findViewById(R.id.usernameEditText)).setText(preset.defaultUsername);
            }
        }
    }

    /**
     * Nothing selected leaves every field as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
