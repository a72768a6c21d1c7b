package app.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * One settings row as the settings screen sees it. BaseSetting backs every method with an
 * ActivitySettingsNew.SettingRow.
 */
public interface SettingItem {
    String  getKey();
    void    setKey(String newKey);

    SharedPreferences getPreferences();

    View.OnClickListener getClickListener();

    void    setTitle(String newTitle);
    String  getTitle();

    String  getSummary();
    String  getDescription();

    int     getIconRes();
    boolean isEnabled();

    void    setChecked(boolean checked);

    /** Called when a checkbox/switch toggles. */
    boolean onItemChecked(CheckBox widget, int which);

    /**
     * BaseSetting returns false here. AnalyticsSetting returns true after sending its request.
     */
    boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked);

    int getCurrentValue();

    /** Value accessors (for select-one / text) */
    void    setValue(String key,Object value);
    /**
     * Object form of the stored value. getCurrentValue gives the int form.
     */
    Object  getCurrentValueObject();

    /** For select-one settings: the list of labels & their underlying values */
    String[] getEntries();
    Object[] getEntryValues();
    /**
     * Stores under the row's current key. setValue(String, Object) takes the key explicitly.
     */
    void setValue(Object obj);
}
