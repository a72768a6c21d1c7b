/*
 * Stand-in for Firebase's DataEncoder (the library is not served here). Only the members the code names.
 */
package serial;

public class ObjectEncoder {
}
