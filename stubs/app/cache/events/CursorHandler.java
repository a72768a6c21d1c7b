/*
 * Stand-in for DataTransport's cursor readers as R8 merged them (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class CursorHandler implements Analytics2.Transform {
    public final int kind;

    public CursorHandler(Object store, Object map, Object builder, int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        return null;
    }
}
