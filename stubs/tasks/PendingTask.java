/*
 * Stand-in for Play services' Task as its continuations see it (the library is not served here). Only the members the code names.
 */
package tasks;

public abstract class PendingTask {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getError();
}
