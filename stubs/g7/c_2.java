/*
 * Stand-in for Crashlytics' StackTraceTrimmingStrategy (the library is not served here). Only the members the code names.
 */
package g7;

public interface c_2 {
}
