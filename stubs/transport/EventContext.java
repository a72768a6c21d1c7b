/*
 * Stand-in for DataTransport's TransportContext as the uploader keys it (the library is not served here). Only the members the code names.
 */
package transport;

public class EventContext {
}
