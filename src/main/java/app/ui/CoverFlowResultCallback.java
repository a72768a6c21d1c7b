/*
 * Reactive consumer for the cover-flow stream screen whose constructor kind picks one of three
 * handlers for the value it receives. Kind 0 takes a Throwable from a failed label load and only
 * tracks an event. Kind 1 takes an API response, merges its body into the activity's britetor item
 * list, refreshes the filter adapter and the empty-data message, and tracks how many text items
 * are loaded. Any other kind takes a rules response, opens the alert rules screen with the parsed
 * rule list, and queues a settings event that describes the device and the current filter
 * selection.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;

import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.britetor.BritetorHelper;
import app.britetor.BritetorItem;
import app.rules.RuleListParser;
import app.stream.MetadataUploader;
import app.util.AppUtils;

import io.reactivex.functions.Consumer;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class CoverFlowResultCallback implements Consumer<Object> {
    /**
     * Chosen by the creator; 0 and 1 have their own branches, and every other value uses the
     * alert-creation branch. The object passed to accept must match the cast in the chosen branch,
     * or a ClassCastException is thrown.
     */
    public final int kind;
    public final ActivityCoverFlowStream stream;

    public CoverFlowResultCallback(ActivityCoverFlowStream activity, int kind) {
        this.kind = kind;
        this.stream = activity;
    }

    @Override
    public final void accept(Object result) throws JSONException {
        // Stays null unless a date is selected, and date_filter is then left out of the event.
        String dateFilter = null;
        switch (this.kind) {
            case 0: {
                ActivityCoverFlowStream activity = this.stream;
                Throwable error = (Throwable) result;
                Objects.requireNonNull(activity);
                error.getMessage();
                activity.trackEvent("load_labels_failed", null);
                return;
            }
            case 1: {
                ActivityCoverFlowStream activity = this.stream;
                ApiClient.Response response = (ApiClient.Response) result;
                // The merge fills the list the adapter already shows, so a change notification is
                // enough to redraw it.
                BritetorHelper.mergeResults(activity.britetorItems, response.body);
                activity.filterAdapter.notifyDataSetChanged();
                // The count label is shown (0) only when there are more than 10 items; with 10 or
                // fewer it is GONE (8).
                activity.countLabel.setVisibility(activity.britetorItems.size() > 10 ? 0 : 8);
                // A selected date with no items gets the date-specific message, no items without a
                // date gets the general one, and any items clear the message with an empty string.
                if (activity.selectedDate != null && activity.britetorItems.size() < 1) {
                    activity.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.britetor_no_data_for_date));
                    activity.trackEvent("message_no_analytics_data_for_date", null);
                } else if (activity.britetorItems.size() < 1) {
                    activity.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.britetor_no_data_found));
                    activity.trackEvent("message_no_analytics_data_found", null);
                } else {
                    activity.showMessage("");
                }
                JSONObject properties = new JSONObject();
                // The count runs over the whole merged list, not only over the newly received
                // body.
                properties.put("texts_count", BritetorHelper.countInList(activity.britetorItems, "text"));
                activity.trackEvent("load_texts_success", properties);
                return;
            }
            default: {
                ActivityCoverFlowStream activity = this.stream;
                ApiClient.Response response = (ApiClient.Response) result;
                // The activity's dialog is dismissed before the rules screen starts, and the
                // parsed rules travel in the intent under the RuleList key.
                activity.dismissDialog();
                Intent intent = new Intent(activity, AlertRulesActivity.class);
                intent.putParcelableArrayListExtra("RuleList", RuleListParser.parse(response.body));
                activity.startActivity(intent);
                AnalyticsLogger.logButtonClick("britetor_create_alert_b");
                MetadataUploader tracker = activity.getEventTracker();
                CameraDevice device = BaseCameraActivity.currentDevice;
                List<BritetorItem> items = activity.britetorItems;
                Set<BritetorItem> selectedItems = activity.selectedFilters;
                // Only the Date inside the selection is used, and its toString form becomes the
                // date_filter value.
                Date selectedDate = activity.selectedDate != null ? activity.selectedDate.getDate() : null;
                if (selectedDate != null) {
                    dateFilter = selectedDate.toString();
                }
                JSONObject event = new JSONObject();
                JSONObject deviceJson = new JSONObject();
                JSONObject britetorJson = new JSONObject();
                ArrayList<Object> filter = new ArrayList<>();
                int textsCount = 0;
                int labelsCount = 0;
                // Tallies every loaded item by type; an item of any other type is not counted.
                for (BritetorItem item : items) {
                    String category = item.type;
                    if (category == "label") {
                        labelsCount++;
                    } else if (category == "text") {
                        textsCount++;
                    }
                }
                int absentLabelsCount = 0;
                int absentTextsCount = 0;
                int selectedTextsCount = 0;
                int selectedLabelsCount = 0;
                // filterState 1 marks a selected item, 2 an item selected as absent
                for (BritetorItem item : selectedItems) {
                    String category = item.type;
                    if (category == "label") {
                        int state = item.feedback;
                        if (state == 1) {
                            selectedLabelsCount++;
                            filter.add(item.value);
                        } else if (state == 2) {
                            absentLabelsCount++;
                            filter.add(item.value);
                        }
                    } else if (category == "text") {
                        int state = item.feedback;
                        if (state == 1) {
                            selectedTextsCount++;
                            filter.add(item.value);
                        } else if (state == 2) {
                            absentTextsCount++;
                            filter.add(item.value);
                        }
                    }
                }
                // The device and britetor objects go into the event before they are filled, so the
                // keys added later still appear in the event. If a put throws, the keys after it
                // are left unset, but the event is still queued.
                try {
                    event.put("action", "create_alert");
                    event.put("device", deviceJson);
                    event.put("britetor", britetorJson);
                    // The device comes from the static currentDevice on BaseCameraActivity, and
                    // its host field is reported as the device_id.
                    deviceJson.put("device_id", device.host);
                    deviceJson.put("device_user_id", device.getDeviceBaseId());
                    // britetor_filter is left out when nothing is selected; names a and b give "a,b".
                    if (filter.size() > 0) {
                        britetorJson.put("britetor_filter", TextUtils.join(",", filter));
                    }
                    if (dateFilter != null) {
                        britetorJson.put("date_filter", dateFilter);
                    }
                    britetorJson.put("labels_count", labelsCount);
                    britetorJson.put("texts_count", textsCount);
                    britetorJson.put("selected_labels_count", selectedLabelsCount);
                    britetorJson.put("selected_texts_count", selectedTextsCount);
                    britetorJson.put("selected_absent_labels_count", absentLabelsCount);
                    britetorJson.put("selected_absent_texts_count", absentTextsCount);
                } catch (JSONException e) {
                    e.toString();
                }
                event.toString();
                // The event is wrapped as a settings event under the name britetor and queued with
                // the flag set to true.
                tracker.queueEvent(tracker.eventBuilder.settingsEvent("britetor", event), true);
                return;
            }
        }
    }
}
