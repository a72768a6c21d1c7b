/*
 * Stand-in for DataTransport's SQLiteEventStore (its Function, Metadata and retention) (the library is not served here). Only the members the code names.
 */
package events;

public class EventDatabase {
    public final Retention retention = new Retention();

    public interface Transform {
        Object apply(Object input);
    }

    public static class Retention {
        public int getLoadLimit() {
            return 200;
        }
    }

    public static class Metadata {
        public final String name;
        public final String value;

        public Metadata(String name, String value, Object unused) {
            this.name = name;
            this.value = value;
        }
    }

    public Long findContextId(android.database.sqlite.SQLiteDatabase db, transport.EventContext context) {
        return null;
    }

    public static Object forEachRow(android.database.Cursor cursor, Object function) {
        cursor.close();
        return null;
    }
}
