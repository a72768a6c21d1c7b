/*
 * Stand-in for DataTransport's EventInternal as R8 left it (a_2 its Builder) (the library is not served here). Only the members the code names.
 */
package n1;

public class m_2 {
    public static a_2 a() {
        return new n1.h_2.b_2();
    }

    public static class a_2 {
        public a_2 f(String transportName) {
            return this;
        }

        public a_2 e(long eventMillis) {
            return this;
        }

        public a_2 g(long uptimeMillis) {
            return this;
        }

        public a_2 d(l_2 encodedPayload) {
            return this;
        }

        public m_2 b() {
            return new m_2();
        }
    }
}
