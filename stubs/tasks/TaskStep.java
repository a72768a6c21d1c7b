/*
 * Stand-in for Play services' Continuation (the library is not served here). Only the members the code names.
 */
package tasks;

public interface TaskStep {
    Object awaitLatch(TaskResult result);
}
