/*
 * Wraps the decoded text of one received datagram for ResponseParser.parse.
 */
package app.onvif.discovery;

public class RawMessage<T> {

    public String text;

    public RawMessage(String text) {
        this.text = text;
    }

}
