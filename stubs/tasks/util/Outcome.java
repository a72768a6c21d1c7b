/*
 * Stand-in for the result a Play services task completes with (the library is not served here). Only the members the code names.
 */
package tasks.util;

public class Outcome {
}
