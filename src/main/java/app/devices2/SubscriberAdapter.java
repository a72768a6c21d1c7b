/*
 * Shows an array of subscriber names in a RecyclerView, one text row per entry; the array is kept
 * by reference and read on each count and bind.
 */
package app.devices2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class SubscriberAdapter extends RecyclerView.Adapter {
    /**
     * After reassigning this field, the adapter must be notified before the list redraws.
     */
    public String[] subscribers;

    public SubscriberAdapter(String[] subscribers) {
        this.subscribers = subscribers;
    }

    @Override
    public int getItemCount() {
        return this.subscribers.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SubscriberViewHolder) holder).nameText.setText(this.subscribers[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the row's layout parameters are
        // resolved for the RecyclerView.
        return new SubscriberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_subscriber_item, parent, false));
    }

    public static class SubscriberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public SubscriberViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.subscriberNameTextView);
            // The typeface is set once per holder, not on each bind.
            this.nameText.setTypeface(AppUtils.getTypefaceForStyle(2));
        }
    }
}
