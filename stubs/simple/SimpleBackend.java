/*
 * Stand-in for ExoPlayer's single-format extractor (the library is not served here). Only the members the code names.
 */
package simple;

public class SimpleBackend implements backends.Backend {
}
