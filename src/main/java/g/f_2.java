package g;

public final class f_2 {

    public static String a(String first, String second) {
        return first + second;
    }

    /**
     * Returns everything in out, including any text it already held.
     */
    public static String b(StringBuilder out, String first, String second) {
        out.append(first);
        out.append(second);
        return out.toString();
    }
}
