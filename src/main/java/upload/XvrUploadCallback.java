package upload;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import app.account.ApiClient;
import app.addcamera.CameraAuthPresenter;
import app.device.CameraDevice;
import app.dvr.DvrDeviceUtils;

import org.json.JSONArray;

/**
 * Takes the device-support answer for a recorder reported in the adapter's shadow: its details and
 * channels are applied, then it is listed on the UI thread.
 */
public final class XvrUploadCallback implements CameraDevice.ResultCallback, Runnable {
    public final CameraAuthPresenter presenter;
    public final CameraDevice device;
    public final JSONArray channels;
    public final AwsIotShadow.Device shadow;

    public XvrUploadCallback(CameraAuthPresenter presenter, CameraDevice device, JSONArray channels, AwsIotShadow.Device shadow) {
        this.presenter = presenter;
        this.device = device;
        this.channels = channels;
        this.shadow = shadow;
    }

    @Override
    public void onResponse(ApiClient.Response response) {
        device.shadowDevice = shadow;
        DvrDeviceUtils.applyDeviceJson(presenter, device, channels, response.body);
        presenter.view.postToUi(this);
    }

    @Override
    public void run() {
        presenter.view.getShadowCache().addCamera(device);
        presenter.view.refreshCameras();
    }
}
