package api;

/**
 * Receives the outcome of one API request: the parsed answer on success, or the error text.
 */
public interface ResponseCallback {
    void onSuccess(Object result);

    void onFailure(String error);
}
