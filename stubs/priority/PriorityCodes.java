/*
 * Stand-in for DataTransport's PriorityMapping (the library is not served here). Only the members the code names.
 */
package priority;

public final class PriorityCodes {
    public static Object fromCode(int code) {
        return code;
    }

    public static int toCode(Object priority) {
        return priority instanceof Integer ? (Integer) priority : 0;
    }
}
