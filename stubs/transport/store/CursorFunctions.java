/*
 * Stand-in for DataTransport's cursor readers (the library is not served here). Only the members the code names.
 */
package transport.store;

public class CursorFunctions {
    public static final Object HAS_ROW = new Object();
}
