/*
 * Stand-in for Crashlytics' executors (the library is not served here). Only the members the code names.
 */
package app.download;

public final class DownloadExecutors {
    public static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
}
