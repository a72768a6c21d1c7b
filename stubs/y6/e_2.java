/*
 * Stand-in for Crashlytics' CommonUtils (the library is not served here). Only the members the code names.
 */
package y6;

public class e_2 {
    /** The mapping file id. */
    public static String d(android.content.Context context) {
        return null;
    }

    public static int e(android.content.Context context, String name, String type) {
        return 0;
    }

    public static android.content.SharedPreferences f(android.content.Context context) {
        return context.getSharedPreferences("com.google.firebase.crashlytics", 0);
    }

    /** The SHA-1 hex of the text. */
    public static String k(String text) {
        return text;
    }
}
