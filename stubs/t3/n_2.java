/*
 * Stand-in for ExoPlayer's ListenerSet (its Event and IterationFinishedEvent) (the library is not served here). Only the members the code names.
 */
package t3;

public class n_2 {
    public interface a_2 {
        void h(Object listener);
    }

    public interface b_2 {
        void a(Object listener, t3.j_2 flags);
    }
}
