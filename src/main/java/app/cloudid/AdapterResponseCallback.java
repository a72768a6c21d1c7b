/*
 * Receives link-flow responses for one presenter and cloud id: mode 0 hands the response to
 * handleLocationResponse, and every other mode treats it as the adapter platform response.
 */
package app.cloudid;

import app.account.ApiClient;
import app.addcamera.CameraAuthPresenter;

import dialog.MessageDialogFragment;

import io.reactivex.functions.Consumer;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterResponseCallback
implements Consumer {
/**
 * The presenter passes 0 for the first link response and 1 for the platform request.
 */
public final int mode;
public final AdapterLinkPresenter presenter;
/**
 * The cloud id forwarded to handleLocationResponse in mode 0.
 */
public final String query;

public AdapterResponseCallback(final AdapterLinkPresenter presenter, final String query, final int mode) {
    this.mode = mode;
    this.presenter = presenter;
    this.query = query;
}

@Override
public final void accept(Object value) {
    switch (this.mode) {
        default: {
            AdapterLinkPresenter linkPresenter = this.presenter;
            ApiClient.Response response = (ApiClient.Response) value;
            Objects.requireNonNull(linkPresenter);
            int statusCode = response.statusCode;
            if (statusCode == 200) {
                linkPresenter.getCallback().logInfo("adapter_platform_response_200", linkPresenter.getCloudIdJson());
                // A 200 body must hold a string "platform" and an int "limit", and the limit
                // becomes the shared CameraAuthPresenter.MAX_PENDING_AUTHS; if either key is
                // missing or mistyped, the JSONException is swallowed and the limit keeps its
                // previous value.
                try {
                    JSONObject json = new JSONObject(response.body);
                    json.getString("platform");
                    CameraAuthPresenter.MAX_PENDING_AUTHS = json.getInt("limit");
                } catch (JSONException jSONException) {
                }
            } else {
                linkPresenter.view.showError(statusCode, response.body);
            }
            // Runs after both 200 and error statuses and dismisses the dialog stored in
            // pendingLink.
            linkPresenter.view.setContainedView((MessageDialogFragment) linkPresenter.pendingLink.value);
            return;
        }
        case 0: {
            break;
        }
    }
    AdapterLinkPresenter presenter = this.presenter;
    String cloudId = this.query;
    presenter.handleLocationResponse((ApiClient.Response)value, cloudId);
}
}
