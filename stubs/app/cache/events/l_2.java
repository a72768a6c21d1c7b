/*
 * Stand-in for DataTransport's cursor readers as R8 merged them (q reads transport contexts) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class l_2 implements t_2.b_2 {
    public static final l_2 q = new l_2();

    @Override
    public Object apply(Object input) {
        return new java.util.ArrayList();
    }
}
