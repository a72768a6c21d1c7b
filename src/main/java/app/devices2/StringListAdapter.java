package app.devices2;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows one line of text per string.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
