/*
 * Builds a POST request that links an adapter to the current user. The URL is
 * server/adapter/<adapterId>/link/<userId>, and the user id and auth token come from the inherited
 * accountManager. The request carries fixed Authorization and api-version headers, and null for
 * the two other parameters.
 */
package app.device.link;

import app.account.AccountManager;
import app.account.ApiClient;

import presenter.LabelsPresenter;

import java.util.HashMap;
import java.util.Map;

public class AdapterLinkFactory extends LabelsPresenter {

    public AdapterLinkFactory(AccountManager accountManager) {
        super(accountManager);
    }

    public ApiClient.Request createLinkRequest(String adapterId, String server) {
        String requestUrl = String.format("%s/adapter/%s/link/%s", server, adapterId, accountManager.userId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + accountManager.authToken);
        headers.put("api-version", "2.0.0");
        return new ApiClient.Request("POST", requestUrl, null, null, headers);
    }
}
