/*
 * Stand-in for Crashlytics' CrashlyticsUncaughtExceptionHandler (the library is not served here). Only the members the code names.
 */
package y6;

public class y_2 implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public y_2(i_2 listener, f7.d_2 settingsController, Thread.UncaughtExceptionHandler defaultHandler, Object nativeComponent) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }
}
