/*
 * Stand-in for Play services' Task implementation (the library is not served here). Only the members the code names.
 */
package y4;

public class y_2 extends h_2 {
}
