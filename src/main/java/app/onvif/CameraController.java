package app.onvif;

import app.account.ApiClient;
import app.util.AppUtils;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Runs the SOAP calls of an ONVIF device. Both methods return 0 on success.
 */
public class CameraController {

    public static final int SUCCESS = 0;
    public static final int FAILED = -1;

    /**
     * Asks the device at its hostname for its clock without credentials. An answer proves the
     * address reaches an ONVIF device and sets the clock the password digests are dated by.
     */
    public static int validateDevice(final OnvifDevice device) {
        final SoapRequest request = new SoapRequest();
        request.device = device;
        request.action = "GetSystemDateAndTime";
        request.authenticate = false;
        request.decorator = new SoapMessages.NoOpDecoratorE();
        request.parser = new SoapParsers.SystemDateAndTimeParser();
        return executeSoap(request);
    }

    /**
     * Builds and posts the request, then lets its parser read the answer into the device. Returns
     * the HTTP status of a failed answer, or FAILED when the answer could not be had or read.
     */
    public static int executeSoap(final SoapRequest request) {
        try {
            SoapMessages.buildEnvelope(request);
        } catch (final ParserConfigurationException | TransformerException | RuntimeException e) {
            return FAILED;
        }
        SoapMessages.sendSoap(request);
        final ApiClient.Response response = request.response;
        if (null == response || !AppUtils.isHttpSuccess(response.statusCode)) {
            return (null == response || response.statusCode == 0) ? FAILED : response.statusCode;
        }
        if (null != request.parser && !request.parser.parse(request.device, response.body)) {
            return FAILED;
        }
        return SUCCESS;
    }
}
