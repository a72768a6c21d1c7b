/*
 * Binds a list of brand strings into list rows. Each row inflates the brand item layout only when
 * no recycled view is handed in, then writes the string at its position into the row's text view
 * in the normal typeface.
 */
package app.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class BrandAdapter extends ArrayAdapter<String> {

    public final Context context;
    public final List<String> brands;
    public BrandAdapter(Context context, ArrayList<String> brands) {
        super(context, 0, brands);
        this.context = context;
        this.brands = brands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries the inflated layout, so inflation happens only for a
        // fresh row; the text and typeface are set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_compatible_brand_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.brandText);
        tv.setText(brands.get(position));
        tv.setTypeface(AppUtils.getTypefaceForStyle(Typeface.NORMAL));
        return convertView;
    }

}
