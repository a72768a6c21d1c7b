/*
 * Base class for parsers that read responses with a namespace-aware XmlPullParser created at
 * construction.
 */
package app.onvif.discovery;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlResponseParser<T> {

    public XmlPullParser parser;
    public XmlPullParserFactory factory;

    public int flags;

    public XmlResponseParser() {
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            // If creation fails, the error is only printed and parser stays null.
            e.printStackTrace();
        }
    }
}
