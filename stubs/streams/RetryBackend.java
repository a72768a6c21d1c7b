/*
 * Stand-in for ExoPlayer's TsExtractor (the library is not served here). Only the members the code names.
 */
package streams;

public class RetryBackend implements backends.Backend {
    public RetryBackend(int mode, helpers.TimeOffset timestampAdjuster, ReaderFactory payloadReaderFactory, int timestampSearchBytes) {
    }
}
