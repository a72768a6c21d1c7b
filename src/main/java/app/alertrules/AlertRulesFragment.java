package app.alertrules;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.analytics.AnalyticsApi;
import app.api.ApiClient;
import app.callbacks.ActionCallback;
import app.callbacks.ResultCallback;
import app.core.Injector;
import app.errors.ErrorHandler;
import app.presenter.Presenter;
import app.rules.AlertRule;
import app.rules.AlertRulesNavigator;
import app.screen.ScreenLayout;
import app.session.SessionState;
import app.tasks.UiTask;
import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import app.util.AppUtils;

import android.view.View;
import android.widget.ListView;

import com.pelvilor.manythingviewer.R;

import dialog.MessageDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import reactive.disposable.Disposable;
import reactive.functions.Actions;
import reactive.mainthread.MainThread;
import reactive.scheduler.SchedulerPool;

/**
 * Screen listing a device's analytics alert rules, with delete through the API.
 */
public class AlertRulesFragment extends BaseFragment implements AlertRulesView {
    public final ArrayList<AlertRule> rules = new ArrayList<>();

    public static final int ITEM_TYPE = 0;

    public CameraDevice selectedRule;

    @Override
    public void onViewReady(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // The adapter shares the presenter's list, so the clear and addAll below change what it
        // shows without a new adapter.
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
                new AnalyticsApi(AccountManager.instance),
                selectedRule
        );
    }

    @Override
    public ScreenLayout createViewHolder() {
        return new AlertRulesHeaderPresenter<>(this);
    }

    @Override
    public void onRulesChanged() {
        AppUtils.showDemoAccountDialog((BaseCameraActivity) I0());
    }

    @Override
    public MessageDialogFragment createRuleDraft() {
        return createDialog(null, null, 0, null);
    }

    @Override
    public void showRule(MessageDialogFragment dialog) {
        dismissChild(dialog);
    }

    @Override
    public void refreshRules() {
        ((AlertRulesNavigator) callbacks).reloadRules();
    }

    @Override
    public void onRuleRemoved(AlertRule rule) {

    }

    @Override
    public void removeRule(AlertRule rule) {
        rules.remove(rule);

        AlertRulesPresenter rulesPresenter = (AlertRulesPresenter) presenter;

        // Without full access, only onRulesChanged runs and no server request is made.
        if (!((SessionState) Injector.session()).isFullAccess()) {
            rulesPresenter.boundView.onRulesChanged();
        } else {
            ApiClient client = rulesPresenter.ruleDataSource;
            CameraDevice device = rulesPresenter.ruleSource;
            // Example: apiUrl "/api", owner "o1", uuid "u1", rule "r1" give
            // "/api/analytics/o1/u1/alerts/rules/r1".
            String url = String.format("%s/analytics/%s/%s/alerts/rules/%s", client.config.apiUrl, device.getOwnerId(), device.uuid, rule.getId());
            HashMap headers = new HashMap<>();
            headers.put("Authorization", "ExampleToken " + client.config.authToken);
            // The DELETE runs on a background scheduler and results arrive on the main thread. The
            // doFinally action runs after either outcome. The subscription is kept in the
            // presenter's subscriptions.
            Disposable subscription = androidx.recyclerview.widget.b_2.c("DELETE", url, null, null, headers)
                    .subscribeOn(SchedulerPool.background)
                    .observeOn(MainThread.scheduler())
                    .doFinally(new ActionCallback(rulesPresenter, 11))
                    .subscribe(new ResultCallback(rulesPresenter, rule, 8), new ErrorHandler(rulesPresenter, 5), Actions.EMPTY);
            rulesPresenter.subscriptions.add(subscription);
        }

        // Runs in both branches, whether or not a request was sent.
        showLoading();
    }

    @Override
    public void showLoading() {
        // Posted with runOnUiThread so it is safe to call from any thread.
        I0().runOnUiThread(new UiTask(this, 5));
    }

    @Override
    public int getTitleRes() {
        return 0;
    }
}
