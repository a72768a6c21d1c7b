package app.ui;

public class StringHelper {

    /**
     * Starts a builder holding first followed by second, for callers that append more.
     */
    public static StringBuilder buildPair(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
