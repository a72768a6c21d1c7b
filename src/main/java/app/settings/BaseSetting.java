package app.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * Wraps a SettingRow (inner class of ActivitySettingsNew)
 * and exposes it as a SettingItem.
 */
public abstract class BaseSetting implements SettingItem {
    public final ActivitySettingsNew activity;
    /**
     * Built once in the constructor and never replaced, because the field is final.
     */
    public final ActivitySettingsNew.SettingRow setting;

    public BaseSetting(ActivitySettingsNew activity) {
        this.activity = activity;
        // Runs before any subclass field initializer. Overrides see subclass fields at their
        // defaults, and setting is still null inside buildSetting.
        this.setting = buildSetting();
    }

    /**
     * Build the inner SettingRow (newRow, newRowWithInfo, etc.)
     * subclasses must implement.
     */
    public abstract ActivitySettingsNew.SettingRow buildSetting();

    @Override
    public String getKey() {
        return setting.key;
    }

    @Override
    public int getCurrentValue() {
        // ChoiceSetting overrides this with its own currentValue.
        return setting.type;
    }

    @Override
    public void setKey(String newKey) {
        setting.key = newKey;
    }

    @Override
    public SharedPreferences getPreferences() {
        return activity.prefs;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return setting.clickListener;
    }

    @Override
    public void setTitle(String newTitle) {
        setting.title = newTitle;
    }

    @Override
    public String getTitle() {
        return setting.title;
    }

    @Override
    public String getSummary() {
        return setting.subtitle;
    }

    @Override
    public String getDescription() {
        return setting.getDescription();
    }

    @Override
    public int getIconRes() {
        // Icon comes from setting.flags. ChoiceSetting returns -1 instead whenever its value
        // differs from the default.
        return setting.flags;
    }

    @Override
    public boolean isEnabled() {
        return setting.isEnabled();
    }

    @Override
    public void setValue(String key, Object value) {
        setting.persistValue(key, value);
    }

    /** If this is a CheckBox/radio, record chosen state */
    @Override
    public void setChecked(boolean checked) {
        setting.setChecked(checked);
    }

    /** Generic value storage for select-one/text */
    @Override
    public void setValue(Object value) {
        // Uses the key at call time, so a prior setKey changes where this value goes.
        setting.persistValue(setting.key, value);
    }

    @Override
    public Object getCurrentValueObject() {
        return setting.getCurrentValueObject();
    }

    /** For select-one settings, expose the label list */
    @Override
    public String[] getEntries() {
        return setting.options;
    }

    /** And the underlying value list */
    @Override
    public Object[] getEntryValues() {
        return setting.optionValues;
    }

    /** Hook if you want to handle check-box widget clicks */
    @Override
    public boolean onItemChecked(CheckBox widget, int value) {
        // The default has no side effects and only reports the widget state.
        return widget.isChecked();
    }

    @Override
    public boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        return false;
    }
}
