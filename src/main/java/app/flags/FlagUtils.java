package app.flags;

public class FlagUtils {

    /** True when the status code is the one expected, e.g. 4 for a live or waiting camera. */
    public static boolean matches(int expected, int statusCode) {
        return expected == statusCode;
    }
}
