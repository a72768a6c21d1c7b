/*
 * Builds ONVIF SOAP 1.2 request envelopes as XML text and posts them to a device. A caller fills a
 * SoapRequest and calls buildEnvelope, which stores the XML in soap.xml. It then calls sendSoap,
 * which posts that text and stores the reply in soap.response. getNamespace maps the action name
 * to a service namespace, and both steps use it: buildEnvelope for the Action header and request
 * element, and sendSoap to pick the service URL from the device. When authentication is requested,
 * a WS-Security UsernameToken is added whose digest covers a fresh nonce and a timestamp derived
 * from the device's clock counters.
 */
package app.onvif;

import app.account.ApiClient;
import app.device.HttpClient;

import android.util.Base64;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * class for creating/delivering SOAP messages for an ONVIF device.
 */
public class SoapMessages {
    /**
     * Zero value that each decorator below copies into a local; the copy does not change the XML.
     */
    public static final int NO_OP_VALUE = 0;

    /**
     * Hook called by buildEnvelope after the header is filled and before the request element goes
     * into the body; tempElement is the request element named after soap.action, and tempDocument
     * is the owner document used to create children.
     */
    public interface Decorator {
        void decorate(SoapRequest soap, Element tempElement, Document tempDocument);
    }

    /**
     * Precondition: soap.action is non-null and a legal element name, since it becomes the request
     * element's tag; with authenticate set, soap.device with its stats, password and username2
     * must be set too. The result replaces soap.xml and nothing is sent.
     */
    public static void buildEnvelope(SoapRequest soap) throws ParserConfigurationException, TransformerException {
        // Resolved once and reused for the Action text and the request element's default
        // namespace.
        String namespace = getNamespace(soap);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document doc = builder.newDocument();

        //create element
        Element envelope = doc.createElement("v:Envelope");
        // Element names carry their prefixes as plain text; the prefixes are bound only by the
        // xmlns attributes set on the envelope below.
        Element header = doc.createElement("v:Header");
        Element body = doc.createElement("v:Body");
        Element soapAction = doc.createElement("Action");
        // The request element is named exactly after soap.action, e.g. GetProfiles.
        Element action = doc.createElement(soap.action);

        //Environment NS
        String envelopeAttr = "http://www.w3.org/2003/05/soap-envelope";
        envelope.setAttribute("xmlns:v", envelopeAttr);

        //Encoding NS
        String encodingAttr = "http://www.w3.org/2003/05/soap-encoding";
        envelope.setAttribute("xmlns:c", encodingAttr);

        //Data Types NS
        String schemaAttr = "http://www.w3.org/2001/XMLSchema";
        envelope.setAttribute("xmlns:d", schemaAttr);

        //Instance NS
        String instanceAttr = "http://www.w3.org/2001/XMLSchema-instance";
        envelope.setAttribute("xmlns:i", instanceAttr);

        //build header
        soapAction.setAttribute("mustUnderstand", "1");
        String ns = "http://www.w3.org/2005/08/addressing";
        // A default xmlns puts Action and its text in the WS-Addressing namespace without a
        // prefix.
        soapAction.setAttribute("xmlns", ns);
        String actionValue = namespace + "/" + soap.action;
        soapAction.setTextContent(actionValue);

        //build body
        action.setAttribute("xmlns", namespace);

        //if secure, there is a digest needed
        if (soap.authenticate) {
            //generate nonce, etc
            String nonce = null;
            String nonceValue;
            // 16 random bytes in Base64 without line breaks give a 24-character nonce; the text
            // form goes into the Nonce element, while computePasswordDigest decodes it back to the
            // raw bytes.
            SecureRandom rand = new SecureRandom();
            byte[] randByte = new byte[16];
            rand.nextBytes(randByte);
            nonceValue = new String(Base64.encode(randByte, Base64.NO_WRAP));
            nonce = nonceValue;

            String passwordDigestFinal = null;
            // Created comes from the device clock as estimated by formatTimestamp, not the local
            // clock, and the same string feeds the digest, so the two always match.
            String timestamp = formatTimestamp(soap.device.stats);
            try {
                passwordDigestFinal = computePasswordDigest(nonceValue, timestamp, soap.device.password);
            } catch (UnsupportedEncodingException e) {
                e.toString();
            }

            Element security = doc.createElement("Security");
            String securityAttr = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
            security.setAttribute("xmlns", securityAttr);
            Element usernameToken = doc.createElement("UsernameToken");
            Element username = doc.createElement("Username");
            username.setTextContent(soap.device.username2);
            Element password = doc.createElement("Password");
            // This Type URI marks the Password text as a digest rather than a plain password.
            password.setAttribute("Type", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
            password.setTextContent(passwordDigestFinal);
            Element nonceElem = doc.createElement("Nonce");
            nonceElem.setAttribute("EncodingType", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
            nonceElem.setTextContent(nonce);
            Element created = doc.createElement("Created");
            String createdAttr = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
            created.setAttribute("xmlns", createdAttr);
            created.setTextContent(timestamp);

            //build structure
            usernameToken.appendChild(username);
            usernameToken.appendChild(password);
            usernameToken.appendChild(nonceElem);
            usernameToken.appendChild(created);

            security.appendChild(usernameToken);

            // Security is appended here, before Action is appended near the end, so it comes first
            // among the header's children.
            header.appendChild(security);
        }

        // Decorators see only the request element and the document, so anything they add lands
        // inside the request element in the body.
        if (soap.decorator != null)
            soap.decorator.decorate(soap, action, doc);

        //combine things
        envelope.appendChild(header);
        // Appending order fixes document order: Security, if any, then Action inside the header,
        // and header before body inside the envelope.
        header.appendChild(soapAction);
        body.appendChild(action);
        envelope.appendChild(body);
        // The envelope becomes the document root.
        doc.appendChild(envelope);

        //convert to string
        TransformerFactory transfac = TransformerFactory.newInstance();
        // Serialized by a Transformer with no output properties set.
        Transformer trans = transfac.newTransformer();
        StringWriter sw = new StringWriter();
        trans.transform(new DOMSource(doc), new StreamResult(sw));
        // sendSoap reads this field, so buildEnvelope must run before it.
        soap.xml = sw.toString();

    }

    /**
     * Treats calibration's year to second fields as a UTC time captured at local millisecond time
     * receivedAt, and adds the local time elapsed since then to estimate the current time in that
     * clock.
     */
    public static String formatTimestamp(OnvifDevice.Counters calibration) {
        // Milliseconds on the same base as currentTimeMillis; a receivedAt later than now gives a
        // negative value and moves the result back.
        long uptime = System.currentTimeMillis() - calibration.receivedAt;
        // elapsed time is split into whole hours, minutes and seconds
        long hours = uptime / (1000L * 60 * 60);
        // E.g. 3,725,400 ms gives 1 hour, leaving 125,400; then 2 minutes, leaving 5,400; then 5
        // seconds, with the last 400 ms dropped.
        uptime -= hours * (1000L * 60 * 60);
        long min = uptime / (1000L * 60);
        uptime -= min * (1000L * 60);
        long sec = uptime / (1000);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes milliseconds and any other field, so only the values set next count.
        cal.clear();
        // month is 1-based in the counters, while Calendar months start at 0.
        cal.set(calibration.year, calibration.month - 1, calibration.day, calibration.hour, calibration.minute, calibration.second);
        // Calendar.add carries overflow, e.g. 5 seconds added to 23:59:58 rolls over into the next
        // day.
        cal.add(Calendar.HOUR_OF_DAY, (int) hours);
        cal.add(Calendar.MINUTE, (int) min);
        cal.add(Calendar.SECOND, (int) sec);

        int year = cal.get(Calendar.YEAR);
        // Adding 1 turns Calendar's 0-based month back to 1-based.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        min = cal.get(Calendar.MINUTE);
        sec = cal.get(Calendar.SECOND);

        // Locale.US keeps the digits ASCII; the result has the form yyyy-MM-ddTHH:mm:ssZ with no
        // fraction of a second.
        String date = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02dZ", year, month, day, hour, min, sec);
        return date;
    }

    /**
     * The nonce arrives as Base64 text and is decoded to raw bytes, then the timestamp and
     * password are appended as UTF-8; the SHA-1 of that concatenation is returned as Base64
     * without line breaks, 28 characters for the 20-byte hash.
     */
    public static String computePasswordDigest(String nonce, String timestamp, String password) throws UnsupportedEncodingException {

        // digest = Base64(SHA-1(nonce + created + password))

        ByteBuffer buf = ByteBuffer.allocate(1000);
        // All three parts together must fit the fixed 1000-byte buffer; longer input makes put
        // throw BufferOverflowException.
        byte nonceBytes[] = Base64.decode(nonce, Base64.NO_WRAP);
        buf.put(nonceBytes);
        buf.put(timestamp.getBytes("UTF-8"));
        buf.put(password.getBytes("UTF-8"));
        // position() now equals the number of bytes written, so the array holds exactly the
        // concatenation and none of the unused buffer space.
        byte messageDigest[] = new byte[buf.position()];
        ((Buffer) buf).rewind();
        // rewind() set the position back to 0, so get copies from the first byte.
        buf.get(messageDigest);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException oops) {
            // Rethrown unchecked, so callers only have to declare UnsupportedEncodingException.
            throw new IllegalArgumentException(oops);
        }

        byte b64bytes[] = md.digest(messageDigest);
        String b64String = new String(Base64.encode(b64bytes, Base64.NO_WRAP));
        return b64String;
    }

    /**
     * Only the four media actions listed map to the media service; every other action, including
     * the two device actions tested explicitly and any unknown name, keeps the device namespace.
     * soap.action must be non-null.
     */
    public static String getNamespace(SoapRequest soap) {
        String namespace;
        namespace = "http://www.onvif.org/ver10/device/wsdl";
        if (soap.action.equals("GetSystemDateAndTime"))
            namespace = "http://www.onvif.org/ver10/device/wsdl";
        else if (soap.action.equals("GetServices"))
            namespace = "http://www.onvif.org/ver10/device/wsdl";
        else if (soap.action.equals("GetProfiles"))
            namespace = "http://www.onvif.org/ver10/media/wsdl";
        else if (soap.action.equals("GetStreamUri"))
            namespace = "http://www.onvif.org/ver10/media/wsdl";
        else if (soap.action.equals("GetVideoSources"))
            namespace = "http://www.onvif.org/ver10/media/wsdl";
        else if (soap.action.equals("GetVideoSourceConfigurations"))
            namespace = "http://www.onvif.org/ver10/media/wsdl";
        return namespace;
    }

    /**
     * Expects soap.xml from buildEnvelope. soap.response is replaced by a fresh Response before
     * anything is sent, so on a malformed URL the method returns with that empty Response in
     * place.
     */
    public static void sendSoap(SoapRequest soapRequest) {
        try {
            soapRequest.response = new ApiClient.Response();
            String ns = getNamespace(soapRequest);
            String destUrl;
            // streams2 holds service URLs keyed by namespace; if the action's namespace has an
            // entry, its value is used, otherwise hostname is used and must then parse as a full
            // URL.
            if (soapRequest.device.streams2.size() > 0 && soapRequest.device.streams2.containsKey(ns)) {
                destUrl = soapRequest.device.streams2.get(ns).value;
            } else {
                destUrl = soapRequest.device.hostname;
            }

            String xml = soapRequest.xml;
            HashMap<String, String> headers = new HashMap<>();
            // With urlIsHost set, the request goes through HttpClient to host_with_port with only
            // the URL path and a bracketed Host value; otherwise ApiClient gets the full URL.
            if (soapRequest.device.urlIsHost) {
                String host_with_port = soapRequest.device.hostOf(soapRequest.device.hostname);
                headers.put("Host", "[" + host_with_port + "]");
                headers.put("Accept", "*/*");
                headers.put("Connection", "close");
                headers.put("Content-Type", "application/soap+xml;charset=utf-8");
                // Length in bytes, not characters, of the XML text.
                headers.put("Content-Length", Integer.toString(xml.getBytes().length));
                // getPath drops any query part of destUrl.
                String getUrl = new URL(destUrl).getPath();
                soapRequest.response = new HttpClient().sendRequest("POST", host_with_port, getUrl, headers, xml);
            } else {
                // getHost excludes the port, so Host carries only the host name.
                String host_with_port = new URL(destUrl).getHost();
                headers.put("Host", host_with_port);
                headers.put("Accept", "*/*");
                headers.put("Connection", "close");
                headers.put("Content-Type", "application/soap+xml;charset=utf-8");
                headers.put("Content-Length", Integer.toString(xml.getBytes().length));
                soapRequest.response = ApiClient.executeRequest(destUrl, null, "POST", xml, headers);
            }
        } catch (
                MalformedURLException e) {
            e.toString();
        }
    }

    // decorators for SoapRequest.decorator that add request-specific content to the body element
    public static class NoOpDecoratorA implements Decorator {
        /**
         * This decorator and the B, C, E, F and G variants below add nothing, so requests that use
         * them carry an empty request element.
         */
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }

    /**
     * Appends one IncludeCapability child with text true inside the request element; each call
     * adds another such child.
     */
    public static class CapabilityDecorator implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
            Element includeCap = document.createElement("IncludeCapability");
            includeCap.setTextContent("true");
            element.appendChild(includeCap);
        }
    }

    public static class NoOpDecoratorB implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }

    public static class NoOpDecoratorC implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }

    public static class NoOpDecoratorE implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }

    public static class NoOpDecoratorF implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }

    public static class NoOpDecoratorG implements Decorator {
        @Override
        public void decorate(SoapRequest request, Element element, Document document) {
            int value = NO_OP_VALUE;
        }
    }
}
