/*
 * Stand-in for Crashlytics' HttpRequestFactory (the library is not served here). Only the members the code names.
 */
package v5;

public class e_2 {
}
