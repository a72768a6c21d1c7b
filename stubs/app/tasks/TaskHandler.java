/*
 * Stand-in for Play services' TaskCompletionSource as a continuation completes it (the library is not served here). Only the members the code names.
 */
package app.tasks;

public interface TaskHandler {
    void onSuccess(Object result);

    void onError(Exception error);
}
