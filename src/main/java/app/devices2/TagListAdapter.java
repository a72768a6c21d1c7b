/*
 * Shows a list of tag strings under one header row in a RecyclerView. setTags turns a JSONArray
 * into the tags array. The adapter reports one row more than there are tags: position 0 is the
 * header, and every later position shows tags[position - 1]. getItemViewType returns 0 for the
 * header and 2 for tags, and onCreateViewHolder inflates the tag layout for any type other than 0.
 * The header's background comes from the account's nav colour, and its subtitle depends on
 * showCreateHint; both are read at bind time.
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

import org.json.JSONArray;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout headerLayout;
        public TextView headerTextView;
        public TextView subheaderTextView;
        public ImageView headerImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.headerLinearLayout);
            headerTextView = itemView.findViewById(R.id.headerTextView);
            subheaderTextView = itemView.findViewById(R.id.subheaderTextView);
            headerImageView = itemView.findViewById(R.id.headerImageView);

            headerTextView.setTypeface(AppUtils.getTypefaceForStyle(2));
            subheaderTextView.setTypeface(AppUtils.getTypefaceForStyle(0));
        }
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder{
        public TextView tagTextView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagTextView = itemView.findViewById(R.id.tagTextView);
            tagTextView.setTypeface(AppUtils.getTypefaceForStyle(2));
        }
    }

    /**
     * Stays null until setTags succeeds at least once, and getItemCount reads its length, so
     * setTags must run before the list is laid out.
     */
    public String [] tags;
    /**
     * Chooses the header subtitle: the create-a-tag prompt when true, the plain list description
     * when false.
     */
    public boolean showCreateHint;

    public void setTags(JSONArray tagArray) {
        try {
            // The array is sized before any element is read. If a getString call throws, the array
            // keeps its full length, with the unread slots left null, and the exception is
            // swallowed.
            tags = new String[tagArray.length()];

            for(int i = 0; i < tagArray.length(); i++) {
                tags[i] = tagArray.getString(i);
            }
        } catch (Exception ignored){
        }
    }

    @Override
    public int getItemCount() {

        // The extra row is the header. For example, two tags give 3 rows: the header at 0, tags[0]
        // at 1 and tags[1] at 2.
        return tags.length + 1;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 0: {
                HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);

                ((HeaderViewHolder) holder).headerLayout.setBackgroundColor((Color.parseColor(AccountManager.instance.navColour)));
                headerHolder.headerTextView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.camera_tags));
                if(showCreateHint){
                    headerHolder.subheaderTextView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tap_plus_create_tag));
                } else {
                    headerHolder.subheaderTextView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.list_of_tags_camera));
                }
                headerHolder.headerImageView.setImageResource(R.drawable.tag_icon);
                break;
                }

            // Tag rows are shifted by one for the header. For example, position 1 shows tags[0].
            case 2: {
                TagViewHolder tagHolder = ((TagViewHolder) holder);
                if (position <= tags.length + 1){
                    tagHolder.tagTextView.setText(tags[position-1]);
                }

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
            // Type 2, which every tag row uses, falls through to this default and gets the tag
            // layout.
            default:
                View viewUser = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_item, parent, false);
                return new TagViewHolder(viewUser);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position is a header. Every other position is a tag, whatever the length
        // of tags.
        switch (position) {
            case 0: return 0;
            default: return 2;
        }
    }
}
