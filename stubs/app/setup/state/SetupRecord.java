/*
 * Stand-in for DataTransport's TransportContext (the library is not served here). Only the members the code names.
 */
package app.setup.state;

public class SetupRecord {
}
