/*
 * Stand-in for FirebaseApp as Crashlytics' registrar names it (checkNotDeleted a(), application context a, options c) (the library is not served here). Only the members the code names.
 */
package p6;

public class d_2 {
    public android.content.Context a;
    public Options c = new Options();

    public static class Options {
        /** The application id. */
        public String b;
    }

    public void a() {
    }
}
