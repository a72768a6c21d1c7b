package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import app.account.ImageLoaderHolder;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the category row of the clip screen: one cell per category in AccountManager.extraData,
 * in that order, then a last cell that opens the field for suggesting a new category. Tapping a
 * cell selects it. Must run on the UI thread.
 */
public class UiUpdateRunnable implements Runnable {

    public final ActivityPublicClipCreation activity;

    public UiUpdateRunnable(ActivityPublicClipCreation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayout container = activity.categoryContainer;
        container.removeAllViews();
        JSONArray categories = AccountManager.instance.extraData;
        for (int i = 0; i < categories.length(); i++) {
            String name = "";
            String icon = null;
            try {
                JSONObject category = categories.getJSONObject(i);
                name = category.optString("name");
                icon = category.optString("icon", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            container.addView(createCell(i, name, icon));
        }
        container.addView(createCell(categories.length(),
                AppUtils.getLocalizedString(activity, R.string.suggest_category), null));
        activity.categoryCount = container.getChildCount();
    }

    public final View createCell(int index, String name, String iconUrl) {
        int size = dp(80);
        RelativeLayout cell = new RelativeLayout(activity);
        cell.setMinimumWidth(size);
        cell.setMinimumHeight(size);

        ImageView image = new ImageView(activity);
        image.setId(index + 1);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dp(65), dp(65));
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cell.addView(image, imageParams);
        if (iconUrl != null) {
            ImageLoaderHolder.getImageLoader().displayImage(iconUrl, image);
        }

        TextView text = new TextView(activity);
        text.setText(name);
        text.setTextColor(Color.BLACK);
        text.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, image.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cell.addView(text, textParams);

        cell.setTag(index);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(AppUtils.toInt(v.getTag()));
            }
        });
        return cell;
    }

    /**
     * Highlights the cell at index and takes its category id. The last cell clears the id and
     * shows the new-category field instead; CreateClipTask then creates that category first.
     */
    public final void selectCategory(int index) {
        LinearLayout container = activity.categoryContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setBackgroundColor(i == index
                    ? activity.getResources().getColor(R.color.pelvilor_grey) : 0);
        }
        activity.selectedCategory = index;
        activity.createNewCategory = index == activity.categoryCount - 1;
        int suggestVisibility = activity.createNewCategory ? View.VISIBLE : View.GONE;
        activity.suggestCategoryLayout.setVisibility(suggestVisibility);
        activity.divider.setVisibility(suggestVisibility);
        activity.categoryId = null;
        if (!activity.createNewCategory) {
            try {
                activity.categoryId = AccountManager.instance.extraData.getJSONObject(index).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
