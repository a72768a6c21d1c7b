/*
 * Stand-in for DataTransport's TransportContext as R8 left it (the library is not served here). Only the members the code names.
 */
package n1;

public class q_2 {
}
