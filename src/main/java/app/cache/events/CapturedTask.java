package app.cache.events;

import android.database.sqlite.SQLiteDatabase;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.ApiClient;
import app.addcamera.CameraAuthPresenter;
import app.device.CameraDevice;
import app.device.CaDeviceLookup;
import app.device.setup.CloudInstaller;
import app.dvr.DvrDeviceUtils;
import app.ptz.ErrorListener;
import app.ptz.PtzControlsView;
import app.ptz.PtzPresenter;
import app.util.AppUtils;
import io.reactivex.functions.Consumer;
import metrics.Metrics;
import callbacks.ResultCallback;

/**
 * Holds four untyped slots that each callback casts to its own types. An instance only works with
 * the callback its arguments were built for; a mismatch throws ClassCastException.
 */
public final class CapturedTask implements Analytics2.Transform, ResultCallback, CameraDevice.ResultCallback, Consumer {
    public final Object owner;
    public final Object value;
    public final Object data;
    public final Object extra;

    public CapturedTask(Object owner, Object value, Object data, Object extra) {
        this.owner = owner;
        this.value = value;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Applies the response to the device. When the shadow shows it authenticated, it updates the
     * active check, channel or install state before listing the device.
     */
    @Override
    public void onResponse(ApiClient.Response response) {
        final CameraAuthPresenter presenter = (CameraAuthPresenter) owner;
        final CameraDevice device = (CameraDevice) value;
        JSONArray array = (JSONArray) data;
        AwsIotShadow.Device shadowDevice = (AwsIotShadow.Device) extra;
        DvrDeviceUtils.applyDeviceJson(presenter, device, array, response.body);
        if (presenter.hasAuthenticated2(device, shadowDevice)) {
            if (presenter.isCurrentAuthenticating(device.shadowKeyText)) {
                device.authCount = 0;
                presenter.lastPassword = device.password;
            }
            if (shadowDevice.getInfo() == null) {
                String.format("Missing device info: %s", device.deviceId);
                // Without info the shadow is not applied; the active check is still cleared and
                // the camera is still listed and refreshed below.
            } else {
                presenter.syncDevice(device.shadowKeyText, device);
                device.installStatus = "   ";
                device.statusColor = -16777216;
                CameraDevice.applyShadow(shadowDevice, device, presenter.getDevice());
                if (presenter.isCurrentAuthenticating(device.shadowKeyText)) {
                    presenter.view.onDeviceReady(device);
                } else if (!device.ready) {
                    device.pendingUpdate = true;
                    device.updateInstallStatus(presenter.getDevice());
                } else {
                    // Ready devices either take channel states from the shadow or mark all channels active;
                    // both paths then refresh.
                    if (AppUtils.hasMultipleStreams(device)) {
                        presenter.updateChannels(device);
                    } else {
                        Iterator<CaDeviceLookup> iterator = device.getChannelList().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().active = true;
                        }
                    }
                    device.updateInstallStatus(presenter.getDevice());
                }
            }
        }
        AwsIotShadow.Authentication auth = shadowDevice.getAuthentication();
        // An update without the login's outcome leaves the check running: a later one or the
        // timeout settles it.
        boolean noOutcome = auth != null && !Boolean.TRUE.equals(auth.needsActivation()) && auth.getAuthenticated() == null;
        if (presenter.isCurrentAuthenticating(device.shadowKeyText) && !noOutcome) {
            presenter.authenticatingDevice = null;
            presenter.view.setContainedView(presenter.activeDialog);
        }
        // The answer comes on the upload's thread; the list is changed on the UI thread, where it is sorted.
        presenter.view.postToUi(new Runnable() {
            @Override
            public void run() {
                presenter.view.getShadowCache().addCamera(device);
                presenter.view.refreshCameras();
            }
        });
    }

    /**
     * Runs the stored query with no bind arguments and builds Metrics from the rows through a
     * kind-1 CursorHandler.
     */
    @Override
    public Object apply(Object obj) {
        Analytics2 store = (Analytics2) owner;
        String query = (String) value;
        Map map = (Map) data;
        Metrics.Builder builder = (Metrics.Builder) extra;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        return (Metrics) Analytics2.tryWithCursor(database.rawQuery(query, new String[0]), new CursorHandler(store, map, builder, 1));
    }

    /**
     * Whether the failure is reported depends on the request state. If current was not yet
     * active, only next is reset; if it was, the listener hears of the failure. Either way
     * current ends up active. The lock keeps these reads and writes atomic against other code
     * locking the presenter.
     */
    @Override
    public void accept(Object obj) {
        PtzPresenter presenter = (PtzPresenter) owner;
        PtzPresenter.PtzRequestState current = (PtzPresenter.PtzRequestState) data;
        PtzPresenter.PtzRequestState next = (PtzPresenter.PtzRequestState) extra;
        String command = (String) value;
        Throwable error = (Throwable) obj;
        error.getMessage();
        synchronized (presenter) {
            if (!current.active) {
                next.active = false;
            } else {
                ErrorListener listener = presenter.view;
                if (listener != null) {
                    ((PtzControlsView) listener).activateNamed(false, command);
                }
            }
            current.active = true;
        }
    }

    /**
     * Status 1 counts as success. A JSONException from put is swallowed so tracking still runs.
     * The semaphore is released on both paths so a waiting thread resumes.
     */
    @Override
    public void onResult(int status) {
        CloudInstaller installer = (CloudInstaller) owner;
        JSONObject result = (JSONObject) value;
        JSONObject event = (JSONObject) data;
        Semaphore semaphore = (Semaphore) extra;
        if (status == 1) {
            try {
                result.put("success", true);
            } catch (JSONException e) {
            }
            installer.analytics.logInfo("deselect_action_sent", event);
        } else {
            try {
                event.put("iot_status", status);
            } catch (JSONException e) {
            }
            installer.analytics.logInfo("deselect_action_failed", event);
        }
        semaphore.release();
    }

    /**
     * Argument order differs from the other constructor: value comes last.
     */
    public CapturedTask(PtzPresenter owner, PtzPresenter.PtzRequestState data, PtzPresenter.PtzRequestState extra, String value) {
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.value = value;
    }
}
