/*
 * Stand-in for Crashlytics' CrashlyticsReportJsonTransform (its object parser) (the library is not served here). Only the members the code names.
 */
package json;

public final class JsonParser {
    public static final serial.ObjectEncoder ENCODER = new serial.ObjectEncoder();

    public interface Reader {
        Object readFromJson(android.util.JsonReader reader) throws java.io.IOException;
    }

    public static Object parse(android.util.JsonReader reader) throws java.io.IOException {
        reader.skipValue();
        return null;
    }
}
