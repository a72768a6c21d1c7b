/*
 * Stand-in for Crashlytics' LogFileManager (the library is not served here). Only the members the code names.
 */
package z6;

public class c_2 {
    public c_2(d7.d_2 fileStore) {
    }
}
