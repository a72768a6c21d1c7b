package app.onvif;

import app.account.ApiClient;

/**
 * One SOAP call to an ONVIF device: CameraController.executeSoap builds the envelope into xml,
 * posts it and hands the answer to parser.
 */
public class SoapRequest {
    public OnvifDevice device;
    /** Name of the request element, e.g. "GetProfiles"; it also picks the service namespace. */
    public String action;
    /** Adds a WS-Security UsernameToken digest made from the device's credentials. */
    public boolean authenticate;
    public SoapMessages.Decorator decorator;
    public SoapParsers.Parser parser;
    public String xml;
    public ApiClient.Response response;
}
