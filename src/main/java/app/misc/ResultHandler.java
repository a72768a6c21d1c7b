package app.misc;

/**
 * Receives the body of a request the server refused.
 */
public interface ResultHandler {
    void onError(String body);
}
