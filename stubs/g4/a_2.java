/*
 * Stand-in for Crashlytics' settings continuation (the library is not served here). Only the members the code names.
 */
package g4;

public class a_2 {
}
