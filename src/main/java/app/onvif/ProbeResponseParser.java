/*
 * Handles one WS-Discovery reply on its own thread. It parses the reply XML held in request.label,
 * takes the XAddrs of the first ProbeMatch, sorts them with UrlOrder.COMPARATOR and passes them to
 * OnvifDeviceBuilder. When that yields a device, the reply is parsed a second time for the Scopes
 * element. The URL-decoded name and hardware scopes are copied into deviceName, name and model2.
 * The device is then marked XVR and added to the OnvifProbe's DeviceSyncManager. Parse errors are
 * caught and dropped, so a reply that cannot be read simply produces no device.
 */
package app.onvif;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import app.onvif.discovery.ServiceEndpoint;
import app.sort.UrlOrder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Probe response parser
 */
public class ProbeResponseParser extends Thread {
    
    public final OnvifProbe      scanner;
    public final ServiceEndpoint request;
    
    /**
     * Answers every external entity or DTD lookup with empty input, so parsing loads nothing from
     * outside the reply.
     */
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver(){
        @Override
        public InputSource resolveEntity(final String publicId, final String systemId){
            return new InputSource(new StringReader(""));
        }
    };
    
    /*
     * Constructor
     */
    public ProbeResponseParser(final OnvifProbe delegate, final ServiceEndpoint request){
        scanner = delegate;
        this.request = request;
    }
    
    /*
     * Parse and dispatch responses
     */
     @Override
     public void run(){
         DocumentBuilderFactory factory;
         String[] xAddrs = null;
         try {
             // The reply string is fed to the parser as UTF-8 bytes.
             final InputStream stream = new ByteArrayInputStream(request.label.getBytes("UTF-8"));
             factory = DocumentBuilderFactory.newInstance();
             final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
             documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
             final Document document = documentBuilder.parse(stream);
             final XPath xPath = XPathFactory.newInstance().newXPath();
             final String xPathExpression = "/Envelope/Body/ProbeMatches/ProbeMatch/XAddrs";
             final NodeList nodeList = (NodeList) xPath.compile(xPathExpression).evaluate(document, XPathConstants.NODESET);
             // Only the first matching XAddrs element is used; with no match xAddrs stays null.
             final Node node = nodeList.item(0);
             if(null != node){
                 xAddrs = node.getTextContent().split(" ");
                 // Sorting fixes the order before OnvifDeviceBuilder, which falls back to the
                 // first accepted address.
                 Arrays.sort(xAddrs, UrlOrder.COMPARATOR);
             }
         } catch(final ParserConfigurationException e){
             e.toString();
         } catch(final UnsupportedEncodingException e){
             e.toString();
         } catch(final SAXException e){
             e.toString();
         } catch(final IOException e){
             e.toString();
         } catch(final XPathExpressionException e){
             e.toString();
         }
         // A null or empty array, or one with no accepted address, makes the builder return null,
         // so nothing is added.
         final OnvifDevice device = OnvifDeviceBuilder.buildFromAddresses(xAddrs);
         if(null != device){
             final String prefix = "onvif://www.onvif.org/";
             String scopes = null;
             try {
                 final InputStream stream = new ByteArrayInputStream(request.label.getBytes("UTF-8"));
                 factory = DocumentBuilderFactory.newInstance();
                 final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                 documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                 final Document document = documentBuilder.parse(stream);
                 final XPath xPath = XPathFactory.newInstance().newXPath();
                 final String xPathExpression = "/Envelope/Body/ProbeMatches/ProbeMatch/Scopes";
                 final NodeList nodeList = (NodeList) xPath.compile(xPathExpression).evaluate(document, XPathConstants.NODESET);
                 final Node node = nodeList.item(0);
                 if(node != null){
                     scopes = node.getTextContent();
                 }
             } catch(final ParserConfigurationException e){
                 e.toString();
             } catch(final UnsupportedEncodingException e){
                 e.toString();
             } catch(final SAXException e){
                 e.toString();
             } catch(final IOException e){
                 e.toString();
             } catch(final XPathExpressionException e){
                 e.toString();
             }
             if(scopes != null){
                 // Scopes are space-separated; a scope ending in name/Front%20Door sets deviceName
                 // and name to "Front Door".
                 final String[] parts = scopes.split(" ");
                 for(final String item : parts){
                     // Matched with contains, and replace removes every occurrence of the prefix,
                     // not only a leading one.
                     if(item.contains(prefix + "name/")){
                         try {
                             device.deviceName = new URLCodec().decode(item.replace(prefix + "name/", ""), "UTF-8");
                         } catch(final DecoderException | UnsupportedEncodingException e){
                             device.deviceName = item.replace(prefix + "name/", "");
                         }
                         // An empty decoded name gives the display name "Device".
                         device.name = device.deviceName.isEmpty()?"Device":device.deviceName;
                     } else
                     if(item.contains(prefix + "hardware/")){
                         try {
                             device.model2 = new URLCodec().decode(item.replace(prefix + "hardware/", ""), "UTF-8");
                         } catch(final DecoderException | UnsupportedEncodingException e){
                             device.model2 = item.replace(prefix + "hardware/", "");
                         }
                     }
                 }
             }
         }
         if(null != device){
			 // Every device found here is labelled XVR before it reaches the manager.
			 device.deviceKind = "XVR";
             scanner.prober.addDevice(device);
         }
     }

}
