package app.motion;

/**
 * Counts the consecutive seconds in which motion detection has been active; SecondTicker resets it
 * on the first inactive second.
 */
public class MotionCounter {
    public static int activeTicks = 0;
}
