// Stand-in for libstreaming's stream failure exception, as this app bundles it (package exceptions).
package exceptions;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
