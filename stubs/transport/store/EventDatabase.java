/*
 * Stand-in for DataTransport's SQLiteEventStore (the library is not served here). Only the members the code names.
 */
package transport.store;

public class EventDatabase {
    public static final transport.PayloadEncoding DEFAULT_ENCODING = new transport.PayloadEncoding();

    public interface DbFunction {
        Object apply(Object input);
    }

    public Long findContextId(android.database.sqlite.SQLiteDatabase db, transport.context.SendContext context) {
        return null;
    }

    public android.database.sqlite.SQLiteDatabase getDatabase() {
        return null;
    }

    public static Object readCursor(android.database.Cursor cursor, Object function) {
        cursor.close();
        return null;
    }
}
