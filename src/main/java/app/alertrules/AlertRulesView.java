/*
 * Callbacks that the alert-rules adapter and presenter code use to reach the screen;
 * AlertRulesFragment implements every one of them.
 */
package app.alertrules;

import app.rules.AlertRule;
import app.view.BaseView;

import dialog.MessageDialogFragment;

public interface AlertRulesView extends BaseView {
    void onRulesChanged();

    MessageDialogFragment createRuleDraft();

    void showRule(MessageDialogFragment view);

    void refreshRules();

    void onRuleRemoved(AlertRule rule);

    void removeRule(AlertRule rule);

    void showLoading();
}
