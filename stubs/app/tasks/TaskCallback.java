/*
 * Stand-in for Play services' Continuation (the library is not served here). Only the members the code names.
 */
package app.tasks;

public interface TaskCallback {
    Object handleResult(TaskResult result);
}
