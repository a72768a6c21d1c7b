/*
 * Stand-in for Firebase's LibraryVersionComponent as R8 left it (a_2 its VersionExtractor) (the library is not served here). Only the members the code names.
 */
package y7;

public class f_2 {
    public interface a_2 {
        String g(Object context);
    }
}
