/*
 * Binds a list of SettingItem objects to settings rows, choosing one of seven row layouts from
 * each item's current value: category headers, switches, summary rows, plain text, radio-style
 * checkboxes and an editable name box. Row widgets are cached in a ViewHolder stored as the view's
 * tag, so recycled views skip the findViewById lookups. User edits go through checkNetwork first,
 * are written back into the SettingItem, then trigger notifyDataSetChanged and notifyListener so
 * the hosting settings screen can save the changed keys. Rows that open a submenu share state with
 * the next screen through static pending fields on ActivitySettingsNew, which the checkbox and
 * plain-text rows read back.
 */
package app.devices2;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.PopupDialogFragment;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.settings.BaseSetting;
import app.settings.SettingItem;
import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for a settings ListView hosted by a BaseCameraActivity; getItemViewType and
 * getViewTypeCount must stay in step, because Android passes only views of the matching type back
 * as convertView.
 */
public class CustomMenuAdapter extends BaseAdapter {

    public static final String TAG = CustomMenuAdapter.class.getSimpleName();

    /**
     * Owning activity; its currentDevice.settingsJson is read for the trigger and alert rows, and
     * it shows dialogs and starts submenu screens.
     */
    public BaseCameraActivity activity;
    /**
     * May be null, in which case getCount reports 0 and no row is requested.
     */
    public ArrayList<SettingItem> items;
    /**
     * Normal-style typeface resolved once here and applied to every title, summary and edit box.
     */
    public final Typeface typeface;

    /**
     * Set by the host; notifyListener casts it to ActivitySettingsNew, so any other implementation
     * would fail that cast.
     */
    public MenuListener listener;
    public final LayoutInflater inflater;

    public CustomMenuAdapter(BaseCameraActivity activity, ArrayList<SettingItem> items) {
        typeface = AppUtils.getTypefaceForStyle(Typeface.NORMAL);

        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if items are reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // The item's current value doubles as its layout type: values 0 through 6 map to the same
        // view type, and anything else falls back to 0, the category header. For example, a value
        // of 9 renders as a header row.
        if (items.get(position).getCurrentValue() == 0) {
            return 0;
        } else if (items.get(position).getCurrentValue() == 1) {
            return 1;

        } else if (items.get(position).getCurrentValue() == 2) {
            return 2;

        } else if (items.get(position).getCurrentValue() == 3) {
            return 3;

        } else if (items.get(position).getCurrentValue() == 4) {
            return 4;

        } else if (items.get(position).getCurrentValue() == 5) {
            return 5;

        } else if (items.get(position).getCurrentValue() == 6) {
            return 6;

        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        return 7;
    }

    /**
     * Every exception raised while building or binding the row is caught at the end and ignored,
     * and whatever convertView holds at that point is returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder viewHolder;
            int viewType = getItemViewType(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();

                // Types 2 and 3 inflate the same layout and fill the same holder fields; type 4
                // fills only a title, and only types 1, 5 and 6 get a switch, checkbox or edit
                // box.
                switch (viewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.custom_preference_category, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.title.setTextColor(Color.BLACK);
                        viewHolder.title.setTypeface(typeface, Typeface.NORMAL);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.custom_switch_preference, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.switchView = (Switch) convertView.findViewById(R.id.switch1);
                        viewHolder.title.setTypeface(typeface);
                        break;
                    case 2:
                        convertView = inflater.inflate(R.layout.custom_preference, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.summary = (TextView) convertView.findViewById(R.id.textView2);
                        viewHolder.title.setTypeface(typeface);
                        break;
                    case 3:
                        convertView = inflater.inflate(R.layout.custom_preference, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.summary = (TextView) convertView.findViewById(R.id.textView2);
                        viewHolder.title.setTypeface(typeface);
                        break;
                    case 4:
                        convertView = inflater.inflate(R.layout.custom_plaintext_preference, null);
                        RelativeLayout linearLayout = (RelativeLayout) convertView.findViewById(R.id.layout1);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.title.setTypeface(typeface);
                        break;
                    case 5:
                        convertView = inflater.inflate(R.layout.custom_preference_checkbox, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                        viewHolder.title.setTypeface(typeface);
                        break;
                    case 6:
                        convertView = inflater.inflate(R.layout.custom_editbox_preference, null);

                        viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                        viewHolder.editBox = (EditText) convertView.findViewById(R.id.editBox1);
                        viewHolder.title.setTypeface(typeface);
                        break;
                }

                // The holder travels with the view, so a recycled view of the same type reuses
                // these references. Binding below relies on the null holder fields to tell which
                // widgets the row has.
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final SettingItem setting = items.get(position);

            // Plain-text rows show the item's summary in the title widget; without a summary they
            // fall back to pendingSubtitle, which a previous row click stored.
            if (viewType == 4) {
                viewHolder.title.setTypeface(typeface, Typeface.NORMAL);
                viewHolder.title.setTextSize(16);

                if (setting.getSummary() != null) {
                    viewHolder.title.setText(setting.getSummary());
                } else {
                    viewHolder.title.setText(ActivitySettingsNew.pendingSubtitle);
                }
            } else {
                if (viewHolder.title != null) {
                    viewHolder.title.setText(setting.getTitle());
                }
            }

            if (viewHolder.summary != null) {
                try {
                    viewHolder.summary.setText(setting.getDescription());
                    viewHolder.summary.setTypeface(typeface);

                    // For trigger_type the summary becomes the entry label at the index held in
                    // the device JSON; for example, a trigger_type of 2 shows getEntries()[2].
                    if (setting.getKey().equals("trigger_type")) {
                        JSONObject triggerProperties = activity.currentDevice.settingsJson;
                        try {
                            Integer triggerType = triggerProperties.getInt("trigger_type");
                            viewHolder.summary.setText(setting.getEntries()[triggerType]);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }

                    // Two flags map to an entry index: notification 1 and email 0 gives
                    // entries[0], notification 0 and email 1 gives entries[1], and both 1 gives
                    // entries[2]. If both are 0, alertPosition stays 0, the index is -1 and the
                    // exception is caught, leaving the description text in place.
                    if (setting.getKey().equals("alert_type")) {
                        JSONObject alert_properties = activity.currentDevice.settingsJson;
                        try {
                            Integer notification_alerts = alert_properties.getInt("notificationAlerts");
                            Integer email_alerts = alert_properties.getInt("emailAlerts");

                            Integer alertPosition = 0;

                            if (notification_alerts == 1 && email_alerts == 0) {
                                alertPosition = 1;
                            }
                            if (notification_alerts == 0 && email_alerts == 1) {
                                alertPosition = 2;
                            }
                            if (notification_alerts == 1 && email_alerts == 1) {
                                alertPosition = 3;
                            }

                            viewHolder.summary.setText(setting.getEntries()[alertPosition - 1]);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }

                    // These shortenings run after the text is set, so they apply to whatever the
                    // trigger or alert lookups produced.
                    if (setting.getKey().equals("NoNetworkBehaviour")) {
                        String trimmedString = truncate(viewHolder.summary.getText().toString(), 10);
                        viewHolder.summary.setText(trimmedString);
                    }

                    // truncate may still cut to 10 characters instead of 20, depending on the
                    // account scale factor.
                    if (viewType == 2 && setting.getKey().equals("DeviceName")) {
                        String trimmedString = truncate(viewHolder.summary.getText().toString(), 20);
                        viewHolder.summary.setText(trimmedString);
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }

            if (viewHolder.switchView != null) {
                // The old listener is removed before setChecked, because a recycled switch still
                // carries the previous row's listener and would otherwise fire it for this
                // programmatic change.
                viewHolder.switchView.setOnCheckedChangeListener(null);
                viewHolder.switchView.setChecked(setting.isEnabled());

                viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // When editing is refused, checkNetwork has already called
                        // notifyDataSetChanged, so the list is rebound from the items.
                        if (!checkNetwork(CustomMenuAdapter.this, true)) {
                            return;
                        }
                        // A setting that handles the change itself returns true and skips all the
                        // generic handling below.
                        if (setting.onCheckedChanged(buttonView, isChecked)) {
                            return;
                        }

                        if (isChecked) {
                            if (setting.getKey().equals("MuteAudio")) {
                                if (!setting.getPreferences().getBoolean("StillsOnly", false)) {
                                    // Muting is refused only when StillsOnly is off and the
                                    // summary starts with "7.0". Setting isChecked to false here
                                    // makes the setValue call below store false.
                                    if (setting.getSummary().startsWith("7.0")) { // IOS 7
                                        AnalyticsLogger.logPopup("settings_update_iOS_mute_p");

                                        activity.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.update_required), AppUtils.getLocalizedString(activity, R.string.update_device_ios7), 4);

                                        setting.setChecked(false);
                                        isChecked = false;
                                    }
                                }
                            }

                            // StillsOnly drives MuteAudio: turning stills-only on forces mute on,
                            // and turning it off clears mute.
                            if (setting.getKey().equals("StillsOnly")) {
                                setting.setValue("MuteAudio", true);
                            }
                        } else {
                            if (setting.getKey().equals("StillsOnly")) {
                                setting.setValue("MuteAudio", false);
                            }
                            setting.setChecked(false);
                        }

                        //Start or stop a session from the settings menu
                        if (setting.getKey().equals("sessionInProgress")) {
                            // Starting or stopping is sent as a pair of command values, either
                            // start 1 and end 0, or start 0 and end 1; the account manager's
                            // refreshing flag is raised only on start.
                            if (isChecked) {
                                AccountManager.instance.refreshing = true;
                                setting.setValue("recordingCommandStart", 1);
                                setting.setValue("recordingCommandEnd", 0);
                            } else {
                                setting.setValue("recordingCommandStart", 0);
                                setting.setValue("recordingCommandEnd", 1);
                            }
                        }

                        // Stores the final, possibly overridden, state, redraws the list, then
                        // asks the host to save the changed keys.
                        setting.setValue(isChecked);
                        notifyDataSetChanged();
                        CustomMenuAdapter.notifyListener(CustomMenuAdapter.this);
                    }
                });
            }

            if (viewHolder.editBox != null) {
                viewHolder.editBox.setTypeface(typeface, Typeface.BOLD);
                viewHolder.editBox.setBackground(null);

                // The holder that wraps the edit box is looked up on every bind because ViewHolder
                // does not cache it.
                RelativeLayout editBoxHolder = (RelativeLayout) convertView.findViewById(R.id.editBoxHolder);
                editBoxHolder.setBackgroundResource(R.drawable.edit_text_background_for_installers);

                //Assign a name to the edit box
                if (setting.getKey().equals("DeviceName")) {
                    // Falls back to the device's marketing name when no DeviceName preference has
                    // been saved.
                    String deviceName = setting.getPreferences().getString("DeviceName", AppUtils.getDeviceMarketingName());
                    viewHolder.editBox.setText(deviceName);

                    //Handle the done button on the virtual keyboard
                    viewHolder.editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the Done action is acted on. Returning false in every case lets
                            // the system's default editor-action handling still run.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                if (!checkNetwork(CustomMenuAdapter.this, true)) {
                                    return false;
                                }

                                String text = v.getText().toString();
                                // The id is resolved on the UI thread before the background thread
                                // starts: the phone's own uid for a local device, otherwise the
                                // device's deviceId.
                                final String uid = (activity.currentDevice.isLocalDevice()) ? AppUtils.getPhoneUid() : activity.currentDevice.deviceId;
                                // Only non-empty text is saved, so clearing the box and pressing
                                // Done changes nothing.
                                if (!text.isEmpty() || !text.equals("")) {
                                    setting.setValue(text);
                                    ActivityCamera.spareFlag = false;
                                    notifyDataSetChanged();
                                    CustomMenuAdapter.notifyListener(CustomMenuAdapter.this);
                                    viewHolder.editBox.setCursorVisible(false);

                                    //update the device name on the server and machine
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // The name update on the server, the re-login and the
                                            // dialog dismissal all run only when
                                            // isSubscriptionActive returns false.
                                            activity.showDialog("", "", 13);
                                            if (!AppUtils.isSubscriptionActive()) {
                                                AppUtils.updatePhoneName(uid, text);
                                                AccountManager.instance.login();
                                                activity.dismissDialog();
                                            }
                                        }
                                    }.start();
                                }
                            }
                            return false;
                        }
                    });

                    viewHolder.editBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Puts the cursor at the end of the text whenever focus changes,
                            // whether it is gained or lost.
                            viewHolder.editBox.setSelection(viewHolder.editBox.getText().length());
                        }
                    });
                }
            }

            // A positive icon resource marks a row that opens a submenu. The value is passed as
            // the menuScreen extra, so the next ActivitySettingsNew screen knows which menu to
            // build.
            if (setting.getIconRes() > 0) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (setting instanceof BaseSetting) {
                            ActivitySettingsNew.pendingSettingsRow = setting;
                        }

                        // Icon value 6 opens a choice list. Its labels, values, key, summary and
                        // title are parked in static fields, which the next screen's checkbox and
                        // plain-text rows read.
                        if (setting.getIconRes() == 6) {
                            ActivitySettingsNew.pendingLabels = setting.getEntries();
                            ActivitySettingsNew.pendingValues = setting.getEntryValues();
                            ActivitySettingsNew.pendingTitle = setting.getKey();
                            ActivitySettingsNew.pendingSubtitle = setting.getSummary();
                            ActivitySettingsNew.pendingHeader = setting.getTitle();
                        }
                        Intent intent = new Intent(activity, ActivitySettingsNew.class).putExtra("menuScreen", setting.getIconRes());
                        activity.startActivityWithRedirect(intent, false);
                    }
                });
            }

            if (viewHolder.checkBox != null) {
                // Checkbox rows with icon -1 are the options of a choice list. Each takes the
                // parent's key from pendingTitle, and its position indexes pendingValues, so the
                // rows must be in the same order as those values.
                if (setting.getIconRes() == -1) {
                    setting.setKey(ActivitySettingsNew.pendingTitle);
                    Object currentValue = setting.getCurrentValueObject();
                    boolean isTypeEq = false;
                    try {
                        // By default a row is checked when the setting's current value equals the
                        // option value at its position; a failed lookup leaves it unchecked.
                        isTypeEq = AppUtils.isSameValue(currentValue, ActivitySettingsNew.pendingValues[position]);
                    } catch (Exception e) {
                        e.toString();
                    }

                    JSONObject triggerProperties;
                    // For trigger_type the device JSON decides instead: the option at the same
                    // index as the stored trigger_type is checked.
                    if (setting.getKey().equals("trigger_type")) {
                        triggerProperties = activity.currentDevice.settingsJson;
                        try {
                            isTypeEq = AppUtils.isSameValue(triggerProperties.getInt("trigger_type"), position);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }

                    JSONObject alert_properties;
                    // Same flag mapping as the summary above; for example, notification 1 and
                    // email 1 give alertPosition 3, so the option at position 2 is checked.
                    if (setting.getKey().equals("alert_type")) {
                        alert_properties = activity.currentDevice.settingsJson;
                        try {
                            Integer notification_alerts = alert_properties.getInt("notificationAlerts");
                            Integer email_alerts = alert_properties.getInt("emailAlerts");

                            Integer alertPosition = 0;

                            if (notification_alerts == 1 && email_alerts == 0) {
                                alertPosition = 1;
                            }
                            if (notification_alerts == 0 && email_alerts == 1) {
                                alertPosition = 2;
                            }
                            if (notification_alerts == 1 && email_alerts == 1) {
                                alertPosition = 3;
                            }

                            isTypeEq = AppUtils.isSameValue(alertPosition - 1, position);

                        } catch (Exception e) {
                            e.toString();
                        }
                    }

                    // NVRMode compares both values as Integers; a value of another type throws
                    // here, and the outer catch in getView handles it.
                    if (setting.getKey().equals("NVRMode")) {
                        isTypeEq = ((Integer) setting.getCurrentValueObject()).intValue() == ((Integer) ActivitySettingsNew.pendingValues[position]).intValue();
                    }

                    viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!checkNetwork(CustomMenuAdapter.this, true)) {
                                return;
                            }

                            // The setting's own handler decides whether the value is stored; the
                            // rules below can only veto it.
                            boolean update = setting.onItemChecked(viewHolder.checkBox, position);
                            if (setting.getKey().equals("RecordOnMotionEnabled")) {
                                // When forceRom is set, the change is blocked and a dialog is
                                // shown. A result of 0 opens the account screen with an
                                // UpgradeReason extra.
                                if (LoginSession.instance.forceRom) {
                                    activity.showDialogWithListener(AppUtils.getLocalizedString(activity, R.string.continuous_recording),
                                            AppUtils.getLocalizedString(activity, R.string.continous_recording_buy_subscription),
                                            1,
                                            new PopupDialogFragment.DialogCallback() {
                                                @Override
                                                public void onShown() {
                                                    // Do nothing
                                                }

                                                @Override
                                                public void onResult(int n) {
                                                    if (n == 0) {
                                                        Intent intent = new Intent(activity, ActivityAccount.class);
                                                        Bundle b = new Bundle();
                                                        b.putString("UpgradeReason", "continuous_recording_prevented");
                                                        intent.putExtras(b);
                                                        activity.startActivity(intent);
                                                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    }
                                                }
                                            }
                                    );
                                    update = false;
                                }
                            }

                            if (setting.getKey().equals("NoNetworkBehaviour")) {
                                // The third option, at position 2, is rejected while the
                                // RecordOnMotionEnabled preference is true.
                                if (position == 2) {
                                    if (AppUtils.getPreferenceBoolean("RecordOnMotionEnabled", setting.getPreferences())) {
                                        //This option is not allowed when record on motion is on
                                        activity.showDialog(AppUtils.getLocalizedString(activity, R.string.error), AppUtils.getLocalizedString(activity, R.string.custom_menu_adapter_error_continuous_mode), 4);
                                        update = false;
                                    }
                                }
                            }

                            // An accepted choice stores the option value and notifies the host. A
                            // rejected one only redraws, so the checkbox returns to the state
                            // computed from isTypeEq.
                            if (update) {
                                setting.setValue(ActivitySettingsNew.pendingValues[position]);
                                notifyDataSetChanged();
                                CustomMenuAdapter.notifyListener(CustomMenuAdapter.this);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // The checked state is set after the click listener; setChecked does not
                    // trigger OnClickListener, so no change is reported for it.
                    if (isTypeEq) {
                        viewHolder.checkBox.setChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            }
            // Set last, so an item's own click listener replaces the submenu listener attached
            // above.
            if (setting.getClickListener() != null) {
                convertView.setOnClickListener(setting.getClickListener());
            }
        } catch (Exception e) {
            e.toString();
        }
        return convertView;
    }

    /**
     * Reports whether the current account may edit settings. On refusal it redraws the list to
     * undo the visible change and, when logged is true, shows the demo-account dialog.
     */
    public static boolean checkNetwork(CustomMenuAdapter adapter, boolean logged) {
        boolean hasNetwork = ((AccountInfo) ServiceLocator.getAccount()).canEdit();
        if (!hasNetwork) {
            adapter.notifyDataSetChanged();
        }

        if (logged && !hasNetwork) {
            AppUtils.showDemoAccountDialog(adapter.activity);
        }

        return hasNetwork;
    }

    /**
     * Cuts the text to maxLength characters plus "...". When the account scale factor is 349 or
     * less, the limit becomes 10 whatever was passed. For example, with a large scale factor,
     * "Living Room Camera" and a limit of 20 comes back unchanged; with a scale factor of 300 it
     * becomes "Living Roo...".
     */
    public final String truncate(String string, int maxLength) {
        if (AccountManager.instance.scaleFactor <= 349) {
            maxLength = 10; // defaults
        }
        if (string.length() <= maxLength) {
            return string;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The loop ends at maxLength, which is safe because the check above guarantees the string
        // is longer.
        for (int i = 0; i != maxLength; i++) {
            stringBuilder.append(string.charAt(i));
        }
        stringBuilder.append("...");
        return stringBuilder.toString();
    }

    /**
     * Does nothing until a listener is set; otherwise the host screen saves the keys changed by
     * the last edit.
     */
    public static void notifyListener(CustomMenuAdapter adapter) {
        if (adapter.listener != null) {
            ((ActivitySettingsNew) adapter.listener).saveChangedKeys();
        }
    }

    /**
     * Only the fields for widgets in the inflated layout are filled; the others stay null, and
     * getView checks for null to decide what to bind.
     */
    public class ViewHolder {
        public TextView title;
        public TextView summary;
        public Switch switchView;
        public CheckBox checkBox;
        public EditText editBox;
    }


    /**
     * Carries no methods; it only marks the host that notifyListener calls back.
     */
    public interface MenuListener {
        // Empty
    }
}
