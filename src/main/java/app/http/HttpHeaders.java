package app.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpHeaders {

    /**
     * Puts the body's length in UTF-8 bytes under lengthKey and contentType under typeKey.
     */
    public static void putBodyHeaders(String body, Map<String, String> headers, String lengthKey, String typeKey, String contentType) {
        headers.put(lengthKey, Integer.toString(body.getBytes(StandardCharsets.UTF_8).length));
        headers.put(typeKey, contentType);
    }
}
