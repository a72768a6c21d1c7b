/*
 * Stand-in for ExoPlayer's AnalyticsListener as R8 left it (the library is not served here). Only the members the code names.
 */
package a2;

public interface b_2 {
    class a_2 {
    }

    void c(a_2 eventTime, media.q0_2 format);

    void G(a_2 eventTime, media.q0_2 format, c2.i_2 evaluation);

    void D(a_2 eventTime, int trackType, media.q0_2 format);
}
