/*
 * Stand-in for DataTransport's TimeWindow as R8 left it (the library is not served here). Only the members the code names.
 */
package r1;

public class f_2 {
}
