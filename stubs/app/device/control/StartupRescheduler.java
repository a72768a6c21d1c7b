/*
 * Stand-in for DataTransport's WorkInitializer (the library is not served here). Only the members the code names.
 */
package app.device.control;

public class StartupRescheduler {
    public final Guard guard = new Guard();

    public static class Guard {
        public void runGuarded(Object work) {
        }
    }
}
