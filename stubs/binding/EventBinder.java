/*
 * Stand-in for Crashlytics' breadcrumb handler as R8 merged it (the library is not served here). Only the members the code names.
 */
package binding;

public class EventBinder {
    public final int kind;
    public Object value;

    public EventBinder(int kind) {
        this.kind = kind;
    }
}
