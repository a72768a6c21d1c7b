/*
 * Stand-in for DataTransport's Encoding (the library is not served here). Only the members the code names.
 */
package payload;

public class PayloadFormat {
}
