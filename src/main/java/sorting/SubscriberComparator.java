package sorting;

import app.account.SessionStore;

import java.util.Comparator;

/**
 * Orders subscriber accounts alphabetically by user name, ignoring case.
 */
public final class SubscriberComparator implements Comparator<SessionStore> {

    public static final SubscriberComparator comparator = new SubscriberComparator();

    @Override
    public int compare(SessionStore first, SessionStore second) {
        return first.userName.compareToIgnoreCase(second.userName);
    }
}
