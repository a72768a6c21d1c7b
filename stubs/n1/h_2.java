/*
 * Stand-in for DataTransport's AutoValue_EventInternal as R8 left it (b_2 its Builder) (the library is not served here). Only the members the code names.
 */
package n1;

public class h_2 {
    public static class b_2 extends m_2.a_2 {
        public Integer b;
    }
}
