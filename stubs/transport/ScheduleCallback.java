/*
 * Stand-in for DataTransport's TransportScheduleCallback (the library is not served here). Only the members the code names.
 */
package transport;

public interface ScheduleCallback {
    void onSchedule(Exception error);
}
