package checks;

/**
 * Argument check used before sizing the option arrays of the track selection code.
 */
public final class ImageFailReason {

    private ImageFailReason() {
    }

    /** Returns value, or throws IllegalArgumentException naming it when it is negative. */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
