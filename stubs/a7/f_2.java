/*
 * Stand-in for Crashlytics' report file as R8 left it (the library is not served here). Only the members the code names.
 */
package a7;

public class f_2 {
    public f_2(String filename, byte[] contents, Object unused) {
    }
}
