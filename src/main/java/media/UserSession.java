package media;

/**
 * The signed-in store user: user id and marketplace, as the store reported them.
 */
public class UserSession {

    public final String userId;
    public final String marketplace;
    public final int type;

    public UserSession(String userId, String marketplace, int type) {
        this.userId = userId;
        this.marketplace = marketplace;
        this.type = type;
    }
}
