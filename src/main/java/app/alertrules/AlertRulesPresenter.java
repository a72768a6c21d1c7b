/*
 * Holds the alert-rules state shared with the fragment: the camera and loader used to build delete
 * requests, and the rule list the adapter displays.
 */
package app.alertrules;

import app.account.CameraDevice;
import app.presenter.EventSource;
import app.rules.AlertRule;
import app.snapshot.SnapshotLoader;

import dialog.MessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AlertRulesPresenter extends EventSource<AlertRulesView> {
    public final CameraDevice ruleSource;
    public final SnapshotLoader ruleDataSource;

    public final List<AlertRule> rules;
    /**
     * Hides the view field inherited from EventSource. Code that needs the AlertRulesView casts to
     * EventSource first.
     */
    public MessageDialogFragment view;

    public AlertRulesPresenter(final AlertRulesView alertsView,
                               final SnapshotLoader dataSource,
                               final CameraDevice ruleSource) {
        super(alertsView);
        this.ruleSource = ruleSource;
        this.ruleDataSource = dataSource;
        rules = new ArrayList<>();
    }
}
