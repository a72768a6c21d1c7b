/*
 * Stand-in for ExoPlayer's Util.ceilDivide (the library is not served here). Only the members the code names.
 */
package util;

public class MathUtils {
    public static int ceilDiv(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}
