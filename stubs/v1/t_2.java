/*
 * Stand-in for DataTransport's SQLiteEventStore (its Function and Metadata) (the library is not served here). Only the members the code names.
 */
package v1;

public class t_2 {
    public interface b_2 {
        Object apply(Object input);
    }

    public static class c_2 {
        public final String key;
        public final String value;

        public c_2(String key, String value, Object unused) {
            this.key = key;
            this.value = value;
        }
    }
}
