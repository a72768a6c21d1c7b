/*
 * Stand-in for the guarded work R8 merged in one class (DataTransport's WorkInitializer section and recorder probe steps) (the library is not served here). Only the members the code names.
 */
package app.device.control;

public class DeferredCall {
    public final Object target;
    public final int kind;

    public DeferredCall(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
