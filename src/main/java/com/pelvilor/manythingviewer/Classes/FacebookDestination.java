package com.pelvilor.manythingviewer.Classes;

/**
 * A place a Facebook live video can be published to: the user's own timeline or one of the pages
 * the user manages. Pages carry their own access token.
 */
public class FacebookDestination {
    public final String type;
    public final String name;
    public final String id;
    public final String accessToken;

    public FacebookDestination(String type, String name, String id, String accessToken) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.accessToken = accessToken;
    }
}
