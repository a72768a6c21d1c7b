/*
 * Alert-rules screen. It builds an AlertRulesPresenter from a SnapshotLoader and the selected
 * CameraDevice, binds an AlertRulesAdapter to the presenter's rule list, and fills that list from
 * its own rules once the view is ready. Removing a rule first drops it from the fragment's list.
 * For accounts that are not full it then reports a rule change, which shows the demo-account
 * dialog; otherwise it sends an HTTP DELETE for the rule. In both cases it then calls showLoading,
 * which runs a dispatch on the UI thread.
 */
package app.alertrules;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.device.control.ActivityCallbacks;
import app.device.control.ChannelStatusCallbacks;
import app.presenter.EventSource;
import app.presenter.Presenter;
import app.rules.AlertRule;
import app.rules.AlertRulesNavigator;
import views.ViewHolder;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.snapshot.SnapshotLoader;
import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import app.util.AppUtils;

import android.view.View;
import android.widget.ListView;

import com.pelvilor.manythingviewer.R;

import crashlytics.CrashlyticsHandler;
import dialog.MessageDialogFragment;
import media.DispatchRunnable;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class AlertRulesFragment extends BaseFragment implements AlertRulesView {
    /**
     * Fragment-side copy of the rules. onViewReady copies it into the presenter's list, and
     * removeRule removes from this list only.
     */
    public final ArrayList<AlertRule> rules = new ArrayList<>();

    public static final int ITEM_TYPE = 0;

    /**
     * Becomes the presenter's ruleSource when createPresenter runs. On full accounts, removeRule
     * reads its base id and host to build the DELETE URL.
     */
    public CameraDevice selectedRule;

    @Override
    public void onViewReady(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // The adapter shares the presenter's list itself, so the clear and addAll below change the
        // rows it shows.
        AlertRulesAdapter adapter = new AlertRulesAdapter(((AlertRulesPresenter) presenter).rules, this);

        listView.setAdapter(adapter);

        ((AlertRulesPresenter) presenter).rules.clear();

        ((AlertRulesPresenter) presenter).rules.addAll(rules);
        showLoading();
    }

    @Override
    public Presenter createPresenter() {
        return new AlertRulesPresenter(
                this,
                new SnapshotLoader(AccountManager.instance),
                selectedRule
        );
    }

    @Override
    public ViewHolder createViewHolder() {
        return new AlertRulesHeaderPresenter<>(this);
    }

    @Override
    public void onRulesChanged() {
        // The hosting activity must be a BaseCameraActivity, or this cast throws.
        AppUtils.showDemoAccountDialog((BaseCameraActivity) getActivity());
    }

    @Override
    public MessageDialogFragment createRuleDraft() {
        return createDialog(null, null, 0, null);
    }

    @Override
    public void showRule(MessageDialogFragment dialog) {
        dismissChild(dialog);
    }

    /**
     * Relies on the fragment's callbacks being an AlertRulesNavigator. A refresh opens the
     * cover-flow stream rather than reloading rules here.
     */
    @Override
    public void refreshRules() {
        ((AlertRulesNavigator) callbacks).openCoverFlowStream();
    }

    @Override
    public void onRuleRemoved(AlertRule rule) {

    }

    @Override
    public void removeRule(AlertRule rule) {
        rules.remove(rule);

        AlertRulesPresenter rulesPresenter = (AlertRulesPresenter) presenter;

        // For accounts that are not full, only onRulesChanged is called on the presenter's
        // AlertRulesView and no request is sent. That view is reached through the EventSource cast
        // because AlertRulesPresenter hides the inherited view field with its own.
        if (!((AccountInfo) ServiceLocator.getInstance()).isFullAccount()) {
            ((EventSource<AlertRulesView>) rulesPresenter).view.onRulesChanged();
        } else {
            SnapshotLoader client = rulesPresenter.ruleDataSource;
            CameraDevice device = rulesPresenter.ruleSource;
            // Example: authenticatorUrl "/api", base id "o1", host "u1", rule "r1" give
            // "/api/analytics/o1/u1/alerts/rules/r1".
            String url = String.format("%s/analytics/%s/%s/alerts/rules/%s", client.account.authenticatorUrl, device.getDeviceBaseId(), device.host, rule.getId());
            HashMap headers = new HashMap<>();
            // The token comes from the same account that supplies the base URL.
            headers.put("Authorization", "ExampleToken " + client.account.authToken);
            // The DELETE runs on a background scheduler and results arrive on the main thread. A
            // progress dialog shows from subscription until either outcome. The subscription is
            // kept in the presenter's subscriptions.
            Disposable subscription = androidx.recyclerview.widget.RequestObservables.request("DELETE", url, null, null, headers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new ActivityCallbacks(rulesPresenter, 11))
                    .subscribe(new ChannelStatusCallbacks(rulesPresenter, rule, 8), new CrashlyticsHandler(rulesPresenter, 5), Functions.EMPTY_ACTION);
            rulesPresenter.disposables.add(subscription);
        }

        // Runs on both branches; on full accounts it runs right after the request is subscribed.
        showLoading();
    }

    @Override
    public void showLoading() {
        getActivity().runOnUiThread(new DispatchRunnable(this, 5));
    }

    public int getTitleRes() {
        return 0;
    }
}
