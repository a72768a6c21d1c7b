/*
 * Stand-in for the string concatenation helper R8 outlined (the library is not served here). Only the members the code names.
 */
package text;

public final class Strings {
    public static String concat(String first, String second) {
        return first + second;
    }
}
