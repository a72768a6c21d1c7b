/*
 * Lists cameras under a first header and, when shown, groups under a second header, all in one
 * RecyclerView. Rows are laid out by position: 0 is the first header, 1 to cameraNames.length are
 * cameras, cameraNames.length + 1 is the second header, and the group rows come after it.
 * getItemCount decides whether the group section exists at all. getItemViewType marks both header
 * positions as type 0, and onBindViewHolder works out from the position which array to read.
 * Header rows take the account's nav colour as their background.
 */
package app.devices2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountManager;
import app.util.AppUtils;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout headerLayout;
        public TextView headerTitleView;
        public TextView headerSubtitleView;
        public ImageView headerImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.headerLinearLayout);
            headerTitleView = itemView.findViewById(R.id.headerTextView);
            headerSubtitleView = itemView.findViewById(R.id.subheaderTextView);
            headerImageView = itemView.findViewById(R.id.headerImageView);

            headerTitleView.setTypeface(AppUtils.getTypefaceForStyle(2));
            headerSubtitleView.setTypeface(AppUtils.getTypefaceForStyle(0));
        }
    }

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

    /**
     * cameraNames and cameraCounts are parallel arrays, as are groupNames and groupCounts. Each
     * counts array must be at least as long as its names array.
     */
    public String[] cameraNames;
    public String[] groupNames;
    public int[] cameraCounts;
    public int[] groupCounts;

    public UserListAdapter(String[] cameraNames, String[] groupNames, int[] cameraCounts, int[] groupCounts){
        this.cameraNames = cameraNames;
        this.groupNames = groupNames;
        this.cameraCounts = cameraCounts;
        this.groupCounts = groupCounts;
    }

    @Override
    public int getItemCount() {
        // The second section and its header are listed only when it has more than one entry and no subscription is active
        if(groupNames.length > 1 && !AppUtils.isSubscriptionActive()) {
            // This counts both header rows. For example, 3 cameras and 2 groups give 1 + 3 + 2 + 1
            // = 7 rows; without the second section the same data gives 4.
            return 1 + cameraNames.length + groupNames.length + 1;
        } else {
            return 1 + cameraNames.length;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The second header sits right after the last camera row. With 3 cameras it is position 4,
        // and with no cameras it is position 1. When the group section is hidden, the row count
        // never reaches that position.
        if(position == 0 || position == cameraNames.length +1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 0: {
                // Color.parseColor throws IllegalArgumentException if navColour is not a colour
                // string it can parse.
                HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);

                ((HeaderViewHolder) holder).headerLayout.setBackgroundColor((Color.parseColor(AccountManager.instance.navColour)));

                if (position == 0) { // This is the group header
                    headerHolder.headerTitleView.setText(R.string.camera_group);
                    headerHolder.headerSubtitleView.setText(R.string.create_groups_web_browser);
                } else {
                    // Only this second header sets an image; the first header's image is not set
                    // here.
                    headerHolder.headerTitleView.setText(R.string.users);
                    headerHolder.headerSubtitleView.setText(R.string.accounts_access_additional_user);
                    headerHolder.headerImageView.setImageResource(R.drawable.users_icon);
                }
                break;
            }
            // Positions up to cameraNames.length are cameras, read at position - 1. Later
            // positions are groups, shifted by the first header, the camera rows and the second
            // header. For example, with 3 cameras, position 5 reads groupNames[5 - 1 - 3 - 1] =
            // groupNames[0]. The secondary text is the localized label, a space, then the count.
            case 1: {
                // Check if it's a camera or group
                if(position <= cameraNames.length) {
                    ((UserViewHolder) holder).userNameText.setText(cameraNames[position - 1]);
                    ((UserViewHolder) holder).secondaryText.setText(String.format("%s %s", AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cameras_), cameraCounts[position - 1]));
                } else {
                    ((UserViewHolder) holder).userNameText.setText(groupNames[position - 1 - cameraNames.length - 1]);
                    ((UserViewHolder) holder).secondaryText.setText(String.format("%s %s", AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cameras_), groupCounts[position - 1 - cameraNames.length - 1]));
                }
                break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                View viewUserHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item_header, parent, false);
                return new HeaderViewHolder(viewUserHeader);

            case 1:
            default:
                // Type 1 and any unknown type get a user row.
                View viewUser = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false);
                return new UserViewHolder(viewUser);
        }
    }
}
