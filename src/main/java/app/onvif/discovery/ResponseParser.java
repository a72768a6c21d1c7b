package app.onvif.discovery;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads WS-Discovery ProbeMatches answers.
 */
public class ResponseParser extends XmlResponseParser<List<ServiceEndpoint>> {

    /**
     * Sender of the answer being parsed; the endpoints found are addressed by it.
     */
    public String host;

    public ResponseParser(int flags) {
        this.flags = flags;
    }

    /**
     * One endpoint per ProbeMatch, carrying its Types and, as label, the whole answer. A message
     * that is not XML gives none.
     */
    public List<ServiceEndpoint> parse(RawMessage<?> message) {
        List<ServiceEndpoint> endpoints = new ArrayList<>();
        if (parser == null || message.text == null) {
            return endpoints;
        }
        try {
            parser.setInput(new StringReader(message.text));
            TypedEndpoint endpoint = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("ProbeMatch".equals(parser.getName())) {
                        endpoint = new TypedEndpoint(host);
                        endpoint.label = message.text;
                        endpoints.add(endpoint);
                    } else if ("Types".equals(parser.getName()) && endpoint != null) {
                        for (String type : parser.nextText().trim().split("\\s+")) {
                            if (!type.isEmpty()) {
                                endpoint.types.add(type);
                            }
                        }
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.toString();
        }
        return endpoints;
    }
}
