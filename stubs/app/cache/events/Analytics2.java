/*
 * Stand-in for DataTransport's SQLiteEventStore (its Function, payload format and cursor helper) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class Analytics2 {
    public static final payload.PayloadFormat FORMAT = new payload.PayloadFormat();

    public interface Transform {
        Object apply(Object input);
    }

    public static Object tryWithCursor(android.database.Cursor cursor, Transform function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
