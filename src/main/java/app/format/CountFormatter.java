package app.format;

import app.license.License;

import java.util.Map;

/**
 * Writes the licence counts of an account as text, one "count x resolution" entry per resolution
 * in the order the licence lists them, e.g. "2 x 1080P, 1 x 4MP".
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    /** An account without a loaded licence gives an empty text. */
    public static String format(License license) {
        StringBuilder text = new StringBuilder();
        if (license == null) {
            return text.toString();
        }
        for (Map.Entry<String, License.Resolution> entry : license.getResolutions().entrySet()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(entry.getValue().total).append(" x ").append(entry.getKey());
        }
        return text.toString();
    }
}
