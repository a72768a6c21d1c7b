package app.rules;

/**
 * The screen hosting the alert rules list. New rules are made from the filters of the live view,
 * so creating one opens it.
 */
public interface AlertRulesNavigator {
    void openCoverFlowStream();
}
