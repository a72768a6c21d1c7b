/*
 * Screen callbacks the link presenter calls to report errors, access denial and a linked adapter.
 */
package app.cloudid;

import app.devices.DeviceContainer;

public interface CloudIdView
extends DeviceContainer {
    void showError(int code, String message);

    void showEmptyCloudIdError();

    void showStatusError(int code);

    void showConnectionError();

    void showAccessDenied();

    void showLinkedAdapter();
}
