package hikvision.setup;

/**
 * Each handler gets the raw response of one request and either sends the next request or reports
 * an error.
 */
public interface ResponseHandler {

    /**
     * Handles the raw response of an http-request sent to the device.
     *
     * @param response the http-response as string that can be parsed using
     *                 DigestHttpClient.parseResponse.
     */
    public void onResponse(String response);


}
