package callbacks;

/**
 * Receives the outcome of a request, such as a shadow update: 1 for success, any other value for
 * failure.
 */
public interface ResultCallback {
    void onResult(int result);
}
