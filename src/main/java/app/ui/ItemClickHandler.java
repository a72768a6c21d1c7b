/*
 * List item click listener whose action picks the target activity and behaviour. The default
 * branch maps a support row's title, compared with localized strings, to a logged click and a
 * tutorial screen, web page type or email chooser. Action 0 cycles a filter item's feedback
 * through 0, 1 and 2 and adds it to or removes it from the selected filters. It then rebuilds the
 * single summary label from the items with feedback 1 and 2 and refreshes the filter list.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySupportTutorials;
import com.pelvilor.manythingviewer.Activities.ActivityTutorialList;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.britetor.BritetorHelper;
import app.britetor.BritetorItem;
import app.util.AppUtils;

import java.util.Set;

public final class ItemClickHandler
implements AdapterView.OnItemClickListener
{
    public final int action;
    public final Object target;
    
    /**
     * The activity passed must also be of the type its action casts to in onItemClick.
     */
    public ItemClickHandler(final BaseCameraActivity baseCameraActivity, final int action) {
        this.action = action;
        this.target = baseCameraActivity;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        switch (this.action) {
            // Every action other than 0 lands here.
            default: {
                final ActivitySupportTutorials activitySupportTutorials = (ActivitySupportTutorials)this.target;
                final String s = activitySupportTutorials.tutorialTitles.get(n);
                // Titles are matched against the current localized strings, so row titles must
                // come from the same resources; a title that matches none of them does nothing.
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.tutorial_videos))) {
                    AnalyticsLogger.logButtonClick("support_tutorial_videos_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityTutorialList.class));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_recording_explained))) {
                    AnalyticsLogger.logButtonClick("support_cloud_recording_b");
                    // The web rows differ only in their analytics name and the type extra passed
                    // to ActivityWebScreens.
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 5));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.direct_to_cloud_guide))) {
                    AnalyticsLogger.logButtonClick("support_direct_to_cloud_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 43));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.cloud_and_recorder_guide))) {
                    AnalyticsLogger.logButtonClick("support_cloud_and_recorder_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 44));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.faq))) {
                    AnalyticsLogger.logButtonClick("support_faq_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 0));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.contact_us))) {
                    AnalyticsLogger.logButtonClick("support_contact_us_b");
                    final Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setType("plain/text");
                    intent.setData(Uri.parse("mailto:support@examplecam.example"));
                    intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@examplecam.example" });
                    final AccountManager instance = AccountManager.instance;
                    intent.putExtra("android.intent.extra.SUBJECT", "Feedback from: " + instance.email);
                    // The subject names the account email; the body adds the device model and
                    // Android release.
                    intent.putExtra("android.intent.extra.TEXT", "Username: " + instance.email + "\nExamplecam Android 12.2.0" + "\n" + "Sent from my " + Build.MODEL + " \n" + "Android OS: " + Build.VERSION.RELEASE + "\n" + "-----------------------------------------------" + "\n");
                    // Launched through startActivityWithoutAnim (no CLEAR_TOP or redirect), unlike the other rows.
                    activitySupportTutorials.startActivityWithoutAnim(Intent.createChooser(intent, (CharSequence)""));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.terms))) {
                    AnalyticsLogger.logButtonClick("support_terms_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 1));
                    return;
                }
                if (s.equals((Object)AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.privacy_policy))) {
                    AnalyticsLogger.logButtonClick("support_privacy_b");
                    activitySupportTutorials.startActivity(new Intent((Context)activitySupportTutorials, (Class)ActivityWebScreens.class).putExtra("type", 18));
                }
                return;
            }
            case 0: {
                final ActivityCoverFlowStream activityCoverFlowStream = (ActivityCoverFlowStream)this.target;
                final BritetorItem britetorItem = (BritetorItem)adapterView.getItemAtPosition(n);
                // Feedback cycles 0, 1, 2, 0; an item at 2 goes back to 0.
                if (britetorItem.feedback >= 2) {
                    britetorItem.feedback = 0;
                }
                else {
                    ++britetorItem.feedback;
                }
                // An item not yet selected is added whatever its new feedback. A selected item is
                // removed only when its feedback reaches 0, and otherwise stays with its new
                // value.
                if (!activityCoverFlowStream.selectedFilters.contains(britetorItem)) {
                    activityCoverFlowStream.selectedFilters.add(britetorItem);
                    activityCoverFlowStream.filterSummaryView.setVisibility(View.VISIBLE);
                    activityCoverFlowStream.clearFiltersButton.setVisibility(View.VISIBLE);
                    // 0 and 8 are View.VISIBLE and View.GONE, passed through
                    // filterHeaderVisibility.
                    activityCoverFlowStream.filterHeaderView.setVisibility(activityCoverFlowStream.filterHeaderVisibility(0));
                    if (britetorItem.type.equals("label")) {
                        AnalyticsLogger.logButtonClick("britetor_add_label_filter_b");
                    }
                    else {
                        AnalyticsLogger.logButtonClick("britetor_add_text_filter_b");
                    }
                }
                else if (britetorItem.feedback == 0) {
                    activityCoverFlowStream.selectedFilters.remove(britetorItem);
                    // The summary, clear button and header are hidden only once the last filter is
                    // removed.
                    if (activityCoverFlowStream.selectedFilters.size() < 1) {
                        activityCoverFlowStream.filterSummaryView.setVisibility(View.GONE);
                        activityCoverFlowStream.clearFiltersButton.setVisibility(View.GONE);
                        activityCoverFlowStream.filterHeaderView.setVisibility(activityCoverFlowStream.filterHeaderVisibility(8));
                    }
                    if (britetorItem.type.equals("label")) {
                        AnalyticsLogger.logButtonClick("britetor_remove_label_filter_b");
                    }
                    else {
                        AnalyticsLogger.logButtonClick("britetor_remove_text_filter_b");
                    }
                }
                final LinearLayout r0 = activityCoverFlowStream.filterLabelContainer;
                final Set<BritetorItem> s2 = activityCoverFlowStream.selectedFilters;
                final String joinByFeedback = BritetorHelper.joinByFeedback(s2, 1);
                final String joinByFeedback2 = BritetorHelper.joinByFeedback(s2, 2);
                // The container is emptied and gets one newly inflated label on each click.
                r0.removeAllViews();
                final Context context = r0.getContext();
                final StringBuilder sb = new StringBuilder();
                String str;
                if (!joinByFeedback.isEmpty()) {
                    str = "+ " + joinByFeedback + " ";
                }
                else {
                    str = "";
                }
                String str2;
                if (!joinByFeedback2.isEmpty()) {
                    str2 = "- " + joinByFeedback2;
                }
                else {
                    str2 = "";
                }
                // Example: if feedback 1 items join to "dog" and feedback 2 items to "car", the
                // text is "+ dog - car"; with no feedback 2 items it is "+ dog " with a trailing
                // space.
                final String string = sb.append(str).append(str2).toString();
                final View inflate = LayoutInflater.from(context).inflate(R.layout.layout_britetor_label, null);
                // -16777216 is opaque black, Color.BLACK. An empty text makes the holder
                // INVISIBLE, so it still keeps its space.
                if (string != null && !string.isEmpty()) {
                    inflate.findViewById(R.id.presentLabelsHolder).setVisibility(View.VISIBLE);
                    ((TextView)inflate.findViewById(R.id.presentLabelText)).setTextColor(-16777216);
                    ((TextView)inflate.findViewById(R.id.presentLabelText)).setText((CharSequence)string);
                    ((TextView)inflate.findViewById(R.id.presentLabelText)).setTypeface(AppUtils.getTypefaceForStyle(0));
                    ((TextView)inflate.findViewById(R.id.presentLabelText)).setMovementMethod(new ScrollingMovementMethod());
                }
                else {
                    inflate.findViewById(R.id.presentLabelsHolder).setVisibility(View.INVISIBLE);
                }
                r0.addView(inflate);
                // Redraws the filter list so its rows show the changed feedback.
                activityCoverFlowStream.filterAdapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
