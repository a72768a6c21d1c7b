/*
 * Stand-in for Play services' TaskExecutors (the library is not served here). Only the members the code names.
 */
package tasks.util;

public class TaskExecutors {
    public static final java.util.concurrent.ExecutorService BACKGROUND = java.util.concurrent.Executors.newSingleThreadExecutor();
}
