/*
 * A ListView adapter showing titled rows, each tied to an optional action that runs when the row
 * is tapped. A new row is inflated and given an ItemViewHolder stored in its tag; a recycled row
 * reuses that holder. Every tap first highlights the row, then runs the item's Runnable.
 */
package app.devices2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
  /**
   * One row: its title text and the action to run on tap, which may be null.
   */
  public static class ListItem {
    public Runnable action;
    public String title;

    public ListItem(String str, Runnable runnable) {
      this.title = str;
      this.action = runnable;
    }
  }

  public final Activity activity;
  public final LayoutInflater inflater;
  public final ArrayList<ListItem> items;
  /**
   * Loaded once per adapter and applied only when a row is first inflated.
   */
  public final Typeface typeface = AppUtils.getTypefaceForStyle(1);

  public CustomListAdapter(Activity activity2, ArrayList<ListItem> arrayList) {
    this.items = arrayList;
    this.activity = activity2;
    this.inflater = LayoutInflater.from(activity2);
  }

  @Override
  public int getCount() {
    return this.items.size();
  }

  @Override
  public Object getItem(int i) {
    return this.items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids are plain positions, so they do not follow an item when the list changes.
    return (long) i;
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    final View rowView;
    ItemViewHolder holder;
    // A new row is styled and given its holder once. Recycled rows reuse the holder from the tag
    // and only get a new title and a cleared tint.
    if (view == null) {
      rowView = this.inflater.inflate(R.layout.layout_custom_list_item, null);
      holder = new ItemViewHolder();
      holder.background = (RelativeLayout) rowView.findViewById(R.id.background);
      holder.title = (TextView) rowView.findViewById(R.id.textView1);
      holder.title.setTypeface(this.typeface);
      holder.icon = (ImageView) rowView.findViewById(R.id.imageView1);
      holder.background.setBackgroundColor(this.activity.getResources().getColor(R.color.pelvilor_grey_background));
      holder.title.setTextColor(this.activity.getResources().getColor(R.color.pelvilor_dark_grey));
      holder.icon.setImageResource(R.drawable.black_arrow);
      rowView.setTag(holder);
    } else {
      holder = (ItemViewHolder) view.getTag();
      rowView = view;
    }
    holder.title.setText(this.items.get(position).title);
    rowView.setBackgroundColor(this.activity.getResources().getColor(R.color.pelvilor_grey_background));
    rowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The action is read when the row is tapped, using the position captured at bind time, so
        // replacing an item's action needs no rebind.
        Runnable runnable = CustomListAdapter.this.items.get(position).action;
        rowView.setBackgroundColor(Color.parseColor("#4df3f3f3"));
        // A row with no action is still highlighted but does nothing else.
        if (runnable != null) {
          runnable.run();
        }
      }
    });
    return rowView;
  }

  /**
   * Caches a row's child views so recycled rows skip findViewById; the icon always shows the same
   * arrow.
   */
  public static class ItemViewHolder {
    public TextView title;
    public ImageView icon;
    public RelativeLayout background;
  }
}
