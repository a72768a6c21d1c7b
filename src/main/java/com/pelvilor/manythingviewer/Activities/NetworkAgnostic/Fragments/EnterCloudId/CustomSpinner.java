/*
 * Spinner subclass that also passes every programmatic setSelection call to a separately stored
 * OnItemSelectedListener, so selecting the current position again still reaches that listener.
 */
package com.pelvilor.manythingviewer.Activities.NetworkAgnostic.Fragments.EnterCloudId;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    // Notifies the listener even when the same position is selected again
    @Override
    public void setSelection(final int position) {
        super.setSelection(position);
        // The listener receives a null parent, a null view and an id of 0, so it can rely only on
        // the position.
        if (this.itemSelectedListener != null) this.itemSelectedListener.onItemSelected(null, null, position, 0);
    }
}
