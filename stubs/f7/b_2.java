/*
 * Stand-in for Crashlytics' Settings (the library is not served here). Only the members the code names.
 */
package f7;

public class b_2 {
}
