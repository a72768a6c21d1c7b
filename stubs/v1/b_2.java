/*
 * Stand-in for DataTransport's PersistedEvent as R8 left it (the library is not served here). Only the members the code names.
 */
package v1;

public class b_2 {
    public b_2(long id, n1.q_2 transportContext, n1.m_2 event) {
    }
}
