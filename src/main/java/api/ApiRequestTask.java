package api;

import app.schedule.requests.ApiRequest;

/**
 * Fetches the camera's whole schedule; the callback gets the object whose "result" lists the
 * entries.
 */
public class ApiRequestTask extends Thread {
    public final ApiRequest request;

    public ApiRequestTask(ApiRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.send("GET", "", null, null);
    }
}
