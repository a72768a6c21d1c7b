/*
 * Stand-in for ExoPlayer's MediaCodecUtil (its codec matcher) (the library is not served here). Only the members the code names.
 */
package app.matching;

public final class MatchRules {
    public static final java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^\\D?(\\d+)$");

    public interface Matcher {
        int evaluateMatch(Object candidate);
    }

    public static class MatchException extends Exception {
    }
}
