/*
 * Binds each BritetorItem in a list to a row that shows its value with its count in parentheses.
 * Labels are shown in italic and texts in a normal face, and a thumb icon shows the item's
 * feedback. A recycled row is reused when one is passed in, so every call sets the colour,
 * typeface and icon again rather than relying on layout defaults.
 */
package app.britetor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Objects;

import app.util.AppUtils;

public class BritetorAdapter extends ArrayAdapter<BritetorItem> {

	public List<BritetorItem> items;
	public Context context;
	
	public BritetorAdapter(List<BritetorItem> items,
			Context context) {
		super(context, R.layout.layout_britetor_element, items);
		this.items = items;
		this.context = context;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Throws NullPointerException if the entry at this position is null; otherwise every item
		// reports view type 0.
		Objects.requireNonNull(items.get(position));

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BritetorItem item = items.get(position);

		// A recycled row still carries the style and icon of whatever item it showed before, which
		// is why each property below is set on every call.
		View v = (convertView != null) ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.layout_britetor_element, null);

 
		((TextView)v.findViewById(R.id.label)).setText(String.format("%s (%s)", item.value,item.count));
		 
		((TextView)v.findViewById(R.id.label)).setTextColor(Color.BLACK);
		// Both branches set a typeface so that a reused row that showed a label does not stay
		// italic for a text.
		if(item.type.equals("label")){
			((TextView)v.findViewById(R.id.label)).setTypeface(AppUtils.getTypefaceForStyle(Typeface.ITALIC));
		}else {
			((TextView)v.findViewById(R.id.label)).setTypeface(AppUtils.getTypefaceForStyle(Typeface.NORMAL));
		}
		
		// Feedback 0 hides the icon, 1 shows thumb up, 2 shows thumb down, and any other value
		// hides it. INVISIBLE keeps the icon's space in the layout, so the text does not shift
		// between rows.
		if(item.feedback==0){
			v.findViewById(R.id.britetorIcon).setVisibility(View.INVISIBLE);
		}else{
			v.findViewById(R.id.britetorIcon).setVisibility(View.VISIBLE);
		
			if(item.feedback==2){
				((ImageView)v.findViewById(R.id.britetorIcon)).setImageResource(R.drawable.thumb_down);
			}else if(item.feedback==1){
				((ImageView)v.findViewById(R.id.britetorIcon)).setImageResource(R.drawable.thumb_up);
			}else{
				v.findViewById(R.id.britetorIcon).setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}
}
