/*
 * Prints a throwable's stack trace and then passes it to the current thread's uncaught exception
 * handler. A null argument is replaced by a NullPointerException, and any throwable that is not
 * one of the five listed types is wrapped in an UndeliverableException first.
 */
package errorutil;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.util.ExceptionHelper;

public final class ErrorReporter {

    public static void reportError(Throwable t) {

        if (t == null) {
            Throwable shared = ExceptionHelper.TERMINATED;
            t = new NullPointerException("onError called with a null Throwable. Null values are generally not allowed in 3.x operators and sources.");
        } else if (!(t instanceof OnErrorNotImplementedException
                || t instanceof IllegalStateException
                || t instanceof NullPointerException
                || t instanceof IllegalArgumentException
                || t instanceof CompositeException)) {
            // Throwables outside the known types are wrapped before reporting
            t = new UndeliverableException ( t );
        }
        // The trace is printed before the handler runs, so it reaches standard error even if the
        // handler ends the process.
        t.printStackTrace();

        // Hand the error to the current thread's uncaught exception handler.
        final Thread thr = Thread.currentThread ( );
        thr.getUncaughtExceptionHandler ( ).uncaughtException ( thr, t );
    }
}
