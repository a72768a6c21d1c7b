package app.settings;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for settings offering a choice of options;
 * each option can be shown as its own row.
 */
public abstract class ChoiceSetting extends BaseSetting {
    /**
     * Copies made by buildOptions get this value. It differs from defaultValue, so those copies
     * show their own title and no icon.
     */
    public int initialValue = 5;
    public int defaultValue = 3;
    /**
     * Field initializers run after BaseSetting's constructor. buildSetting therefore sees
     * currentValue as 0, not 3.
     */
    public int currentValue = defaultValue;
    public String currentTitle = "";

    public ChoiceSetting(ActivitySettingsNew activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return currentValue == defaultValue
                ? super.getTitle()
                : currentTitle;
    }

    @Override
    public int getCurrentValue() {
        return currentValue;
    }

    @Override
    public int getIconRes() {
        return currentValue == defaultValue
                ? super.getIconRes()
                : -1;
    }

    /**
     * Create one copy of this ChoiceSetting per option,
     * pre-configured with its value and title.
     */
    public List<SettingItem> buildOptions(ActivitySettingsNew act) {
        List<SettingItem> out = new ArrayList<>();
        // Makes one copy per pending label. An empty array gives an empty list. Every copy gets
        // currentValue 5 and differs only in title.
        for (int i = 0; i < ActivitySettingsNew.pendingLabels.length; i++) {
            ChoiceSetting copy = createCopy(act);
            copy.currentValue = initialValue;
            copy.currentTitle = ActivitySettingsNew.pendingLabels[i];
            out.add(copy);
        }
        return out;
    }

    /**
     * Create a new instance bound to the given activity.
     * Subclasses must implement.
     */
    public abstract ChoiceSetting createCopy(ActivitySettingsNew act);
}
