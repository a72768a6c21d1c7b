/*
 * Stand-in for Crashlytics' RemoveRepeatsStrategy as R8 merged it (the library is not served here). Only the members the code names.
 */
package a0;

public class m_2 implements g7.c_2 {
    public m_2(int maxRepetitions) {
    }
}
