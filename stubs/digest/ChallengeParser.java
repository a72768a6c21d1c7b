/*
 * Stand-in for the HTTP digest authentication library that the app uses (not served here):
 * splits WWW-Authenticate header values into single challenges, such as
 * "Digest realm="cam", nonce="abc"" and "Basic realm="cam"".
 */
package digest;

import java.util.ArrayList;
import java.util.List;

public final class ChallengeParser {

    private ChallengeParser() {
    }

    /** Returns the challenges of all the given header values, in order. */
    public static List<String> extract(List<String> headerValues) {
        List<String> challenges = new ArrayList<>();
        if (headerValues != null) {
            for (String value : headerValues) {
                split(value, challenges);
            }
        }
        return challenges;
    }

    /**
     * Adds each challenge of one header value to out. A comma-separated part that starts with a
     * scheme name (a token not followed by "=") begins a new challenge; other parts are its
     * parameters.
     */
    public static void split(String headerValue, List<String> out) {
        if (headerValue == null) {
            return;
        }
        StringBuilder current = null;
        for (String part : splitOutsideQuotes(headerValue)) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (startsWithScheme(trimmed)) {
                if (current != null) {
                    out.add(current.toString());
                }
                current = new StringBuilder(trimmed);
            } else if (current != null) {
                current.append(", ").append(trimmed);
            }
        }
        if (current != null) {
            out.add(current.toString());
        }
    }

    private static boolean startsWithScheme(String part) {
        int end = 0;
        while (end < part.length() && isTokenChar(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return false;
        }
        // "scheme" alone or "scheme param=value"; "param=value" is a parameter.
        return end == part.length() || Character.isWhitespace(part.charAt(end));
    }

    private static boolean isTokenChar(char c) {
        return c > ' ' && c < 127 && "()<>@,;:\\\"/[]?={}".indexOf(c) < 0;
    }

    private static List<String> splitOutsideQuotes(String value) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\' && quoted && i + 1 < value.length()) {
                part.append(c);
                c = value.charAt(++i);
            } else if (c == ',' && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        parts.add(part.toString());
        return parts;
    }
}
