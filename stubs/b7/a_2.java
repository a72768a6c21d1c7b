/*
 * Stand-in for Crashlytics' CrashlyticsReportJsonTransform as R8 left it (a_3 its ObjectParser) (the library is not served here). Only the members the code names.
 */
package b7;

public class a_2 {
    public interface a_3 {
        Object d(android.util.JsonReader reader) throws java.io.IOException;
    }

    public static Object a(android.util.JsonReader reader) throws java.io.IOException {
        reader.skipValue();
        return null;
    }
}
