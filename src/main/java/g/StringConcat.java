/*
 * Two static helpers that join two strings, either directly or by appending both to a
 * caller-supplied builder.
 */
package g;

public final class StringConcat {

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Returns the builder's whole contents, including anything it held before, and the builder
     * keeps the appended text.
     */
    public static String append(StringBuilder out, String first, String second) {
        out.append(first);
        out.append(second);
        return out.toString();
    }
}
