/*
 * Stand-in for the listeners R8 merged in u1.p_2 (Crashlytics' breadcrumb handler and task completer) (the library is not served here). Only the members the code names.
 */
package u1;

public class p_2 {
    public final Object target;
    public final int kind;

    public p_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
