/*
 * Stand-in for DataTransport's SQLiteEventStore as R8 left it (b_2 its Function, u() its cursor helper) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class t_2 {
    public static final Object t = new k1.b_2("proto");
    public final Clock p = new Clock();
    public final java.util.function.Supplier<String> s = () -> null;

    public static class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }

    /** The database. */
    public android.database.sqlite.SQLiteDatabase q() {
        return null;
    }
    public interface b_2 {
        Object apply(Object input);
    }

    public static Object u(android.database.Cursor cursor, b_2 function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
