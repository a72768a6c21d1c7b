/*
 * Stand-in for DataTransport's EncodedPayload as R8 left it (the library is not served here). Only the members the code names.
 */
package n1;

public class l_2 {
    public l_2(Object encoding, byte[] bytes) {
    }
}
