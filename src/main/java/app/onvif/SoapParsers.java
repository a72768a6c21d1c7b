package app.onvif;

import app.device.CaDeviceLookup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Readers of the answers to the ONVIF SOAP requests. Elements are matched by local name, whatever
 * prefix the device uses.
 */
public class SoapParsers {

    public interface Parser {
        /**
         * Copies what the answer reports into the device. Returns false when the answer is not
         * the one asked for.
         */
        boolean parse(OnvifDevice device, String xml);
    }

    /**
     * Parses the answer with namespaces, or returns null when it is not XML.
     */
    public static Document readDocument(final String xml) {
        if (null == xml || xml.isEmpty()) {
            return null;
        }
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final ParserConfigurationException e) {
                // This parser does not know these features; entity references are still left unexpanded.
            }
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (final Exception e) {
            return null;
        }
    }

    public static List<Element> elements(final Node parent, final String localName) {
        final List<Element> list = new ArrayList<>();
        final NodeList nodes = parent instanceof Document
                ? ((Document) parent).getElementsByTagNameNS("*", localName)
                : ((Element) parent).getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /**
     * Trimmed text of the first element named localName under parent, or "" when there is none.
     */
    public static String text(final Node parent, final String localName) {
        final List<Element> list = elements(parent, localName);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    public static int number(final Node parent, final String localName) {
        try {
            return Integer.parseInt(text(parent, localName));
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The lookup of a video source, made and numbered in order of first sight.
     */
    public static CaDeviceLookup sourceLookup(final OnvifDevice device, final String sourceToken) {
        CaDeviceLookup lookup = device.profiles.get(sourceToken);
        if (null == lookup) {
            lookup = new CaDeviceLookup(device);
            lookup.slotIndex = Integer.toString(device.profiles.size() + 1);
            device.profiles.put(sourceToken, lookup);
        }
        return lookup;
    }

    /**
     * The device's UTC clock, kept with the time it was read.
     */
    public static class SystemDateAndTimeParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document) {
                return false;
            }
            final List<Element> utc = elements(document, "UTCDateTime");
            if (utc.isEmpty()) {
                return false;
            }
            final Element dateTime = utc.get(0);
            device.stats.receivedAt = System.currentTimeMillis();
            device.stats.year = number(dateTime, "Year");
            device.stats.month = number(dateTime, "Month");
            device.stats.day = number(dateTime, "Day");
            device.stats.hour = number(dateTime, "Hour");
            device.stats.minute = number(dateTime, "Minute");
            device.stats.second = number(dateTime, "Second");
            return true;
        }
    }

    public static class DeviceInfoParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetDeviceInformationResponse").isEmpty()) {
                return false;
            }
            device.manufacturer = text(document, "Manufacturer");
            device.model2 = text(document, "Model");
            device.firmware2 = text(document, "FirmwareVersion");
            device.serialNumber = text(document, "SerialNumber");
            return true;
        }
    }

    /**
     * Keeps each interface by its token, and the first hardware address as the device's MAC.
     */
    public static class NetworkInterfacesParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetNetworkInterfacesResponse").isEmpty()) {
                return false;
            }
            for (final Element element : elements(document, "NetworkInterfaces")) {
                final Strings networkInterface = new Strings();
                networkInterface.address = text(element, "HwAddress");
                final List<Element> ipv4 = elements(element, "IPv4");
                networkInterface.active = !ipv4.isEmpty() && Boolean.parseBoolean(text(ipv4.get(0), "DHCP"));
                device.sourceConfigs.put(element.getAttribute("token"), networkInterface);
                if ((null == device.macAddress || device.macAddress.isEmpty()) && !networkInterface.address.isEmpty()) {
                    device.macAddress = networkInterface.address;
                }
            }
            return true;
        }
    }

    /**
     * Keeps the address of each service by its namespace; later calls to that service go there.
     */
    public static class ServicesParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetServicesResponse").isEmpty()) {
                return false;
            }
            for (final Element service : elements(document, "Service")) {
                final ValueHolder address = new ValueHolder();
                address.value = text(service, "XAddr");
                device.streams2.put(text(service, "Namespace"), address);
            }
            return true;
        }
    }

    /**
     * Counts the media profiles and keeps the first profile of each video source.
     */
    public static class ProfilesParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetProfilesResponse").isEmpty()) {
                return false;
            }
            final List<Element> profiles = elements(document, "Profiles");
            device.profileCount = profiles.size();
            for (final Element profile : profiles) {
                final List<Element> video = elements(profile, "VideoSourceConfiguration");
                final String sourceToken = video.isEmpty() ? "" : text(video.get(0), "SourceToken");
                if (sourceToken.isEmpty() || device.profiles.containsKey(sourceToken)) {
                    continue;
                }
                final CaDeviceLookup lookup = sourceLookup(device, sourceToken);
                lookup.token = profile.getAttribute("token");
                lookup.label = text(profile, "Name");
            }
            return true;
        }
    }

    /**
     * Marks each video source the device has as a channel to install; the first one is the
     * device's own source.
     */
    public static class VideoSourcesParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetVideoSourcesResponse").isEmpty()) {
                return false;
            }
            for (final Element source : elements(document, "VideoSources")) {
                final String token = source.getAttribute("token");
                if (device.videoSourceToken.isEmpty()) {
                    device.videoSourceToken = token;
                }
                sourceLookup(device, token).active = true;
            }
            return true;
        }
    }

    /**
     * Takes the video sources from their configurations, for devices whose profiles or sources
     * could not be read.
     */
    public static class VideoSourceConfigurationsParser implements Parser {
        @Override
        public boolean parse(final OnvifDevice device, final String xml) {
            final Document document = readDocument(xml);
            if (null == document || elements(document, "GetVideoSourceConfigurationsResponse").isEmpty()) {
                return false;
            }
            for (final Element configuration : elements(document, "Configurations")) {
                final String sourceToken = text(configuration, "SourceToken");
                if (sourceToken.isEmpty()) {
                    continue;
                }
                if (device.videoSourceToken.isEmpty()) {
                    device.videoSourceToken = sourceToken;
                }
                sourceLookup(device, sourceToken).active = true;
            }
            return true;
        }
    }
}
