/*
 * Stand-in for DataTransport's LogEventDropped as R8 left it (a_2 its Reason) (the library is not served here). Only the members the code names.
 */
package r1;

public class c_2 {
    public c_2(long eventsDroppedCount, a_2 reason) {
    }

    public enum a_2 {
        REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
    }
}
