/*
 * Stand-in for Play services' TaskCompletionSource (the library is not served here). Only the members the code names.
 */
package tasks;

public class TaskSource {
    public void setResult(Object result) {
    }

    public void setError(Exception error) {
    }
}
