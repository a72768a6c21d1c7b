/*
 * Stand-in for DataTransport's Transformer as R8 left it (the library is not served here). Only the members the code names.
 */
package t3;

public interface f_2 {
    Object apply(Object value);
}
