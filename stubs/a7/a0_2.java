/*
 * Stand-in for Crashlytics' CrashlyticsReport as R8 left it (the library is not served here). Only the members the code names.
 */
package a7;

public class a0_2 {
}
