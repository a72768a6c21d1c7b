/*
 * Stand-in for ExoPlayer's DefaultTsPayloadReaderFactory (the library is not served here). Only the members the code names.
 */
package streams;

public class ReaderFactory {
    public ReaderFactory(int flags) {
    }
}
