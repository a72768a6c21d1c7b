/*
 * Stand-in for DataTransport's global log state reader as R8 merged it (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class m_2 implements t_2.b_2 {
    public final long time;

    public m_2(long time) {
        this.time = time;
    }

    @Override
    public Object apply(Object input) {
        return null;
    }
}
