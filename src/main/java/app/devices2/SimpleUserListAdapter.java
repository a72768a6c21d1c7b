/*
 * Shows two parallel string arrays as RecyclerView rows: each entry of names is one row, and the
 * entry of details at the same index is its secondary text. onCreateViewHolder inflates one row
 * layout, and the holder sets both typefaces once when it is created. onBindViewHolder then fills
 * the two texts by position.
 */
package app.devices2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.pelvilor.manythingviewer.R;

public class SimpleUserListAdapter extends RecyclerView.Adapter{

    public static class UserViewHolder extends RecyclerView.ViewHolder{
        public TextView userNameText;
        public TextView secondaryText;

        public UserViewHolder(View itemView) {
            super(itemView);
            userNameText = itemView.findViewById(R.id.userNameTextView);
            secondaryText = itemView.findViewById(R.id.secondaryTextView);
            userNameText.setTypeface(AppUtils.getTypefaceForStyle(2));
            secondaryText.setTypeface(AppUtils.getTypefaceForStyle(0));
        }
    }

    public String [] names;
    public String [] details;

    public SimpleUserListAdapter(String[] names, String[] details){
        this.names = names;
        this.details = details;
    }

    @Override
    public int getItemCount() {
        // The row count comes from names alone, and details is read at the same positions, so
        // details must be at least as long as names.
        return names.length;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates UserViewHolder instances.
        UserViewHolder userHolder = ((UserViewHolder) holder);

                    userHolder.userNameText.setText(names[position]);
                    // Formatting with "%s" turns a null detail into the text "null" rather than
                    // passing null to setText.
                    userHolder.secondaryText.setText(String.format("%s", details[position]));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        View viewUser = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
        return new UserViewHolder(viewUser);
    }
}
