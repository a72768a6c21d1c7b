/*
 * Stand-in for DataTransport's TransportContext as the store keys it (the library is not served here). Only the members the code names.
 */
package transport.context;

public class SendContext {
}
