/*
 * Stand-in for Play services' Task as its continuations see it (the library is not served here). Only the members the code names.
 */
package app.tasks;

public abstract class TaskResult {
    public abstract boolean isSuccess();

    public abstract Object getResult();

    public abstract Exception getError();
}
