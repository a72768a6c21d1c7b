/*
 * Holds one camera row and reacts to what the user does in it. Switching a camera on marks it
 * active unless the device's active-channel count has reached a limit, in which case a limit
 * dialog is shown. Switching it off marks it inactive and, when the IoT shadow has that channel,
 * publishes a shadow update deselecting it. Both paths end with a refresh of the list so the rows
 * are rebound from the stored state. The image listener hides the row while its picture loads.
 */
package app.camera.setup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.addcamera.CameraAuthPresenter;
import app.cache.events.FunctionSwitch;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import connection.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

import shadow.IotShadowManager;

public class CameraViewHolder extends RecyclerView.ViewHolder {
    public final CameraDevice device;
    public final CameraListHost host;
    public final View rootView;
    /**
     * The listener is shared by every bind of this holder; onBindViewHolder detaches it while
     * setting the stored state so that only user changes reach it.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            // Reads the tag set in onBindViewHolder, which is the camera this row currently shows.
            CaDeviceLookup camera = (CaDeviceLookup)CameraViewHolder.this.rootView.getTag();

            if(isChecked) {
                // Assumes the host is a CameraListFragment whose presenter is a CameraPresenter;
                // any other host would fail this cast.
                CameraPresenter presenter = (CameraPresenter) ((CameraListFragment) CameraViewHolder.this.host).presenter;
                // Refuse a new selection once the adapter's camera limit is reached
                if (!camera.active) {
                    int selected = presenter.device.countActiveChannels();
                    int limit = CameraAuthPresenter.MAX_PENDING_AUTHS;
                    // The check runs only for a camera not yet active, and a limit of zero or less
                    // disables it. For example, with 4 active channels and a limit of 4, the
                    // selection is refused.
                    if (selected >= limit && limit > 0) {
                        presenter.view.showCameraLimitReached();
                        // Rebinding resets the switch, which the user has already moved, back to
                        // the unselected state.
                        presenter.view.refreshCameras();
                        return;
                    }
                }
                // Selecting only changes local state; no shadow update is published on this path.
                camera.active = true;
                presenter.view.refreshCameras();
            } else {
                CameraPresenter presenter = (CameraPresenter) ((CameraListFragment)CameraViewHolder.this.host).presenter;
                camera.active = false;
                CameraDevice cameraDevice = presenter.device;
                AwsIotShadow.Device shadowDevice = ((IotShadowManager) presenter.getHost()).getShadow().findDevice(cameraDevice);
                // Publishes only when the shadow already has an entry for this slot index;
                // otherwise the deselection stays local.
                if (shadowDevice != null && shadowDevice.getChannels() != null
                        && shadowDevice.getChannels().get(camera.slotIndex) != null) {
                    ConnectionManager connection = presenter.getHost();
                    String channel = camera.slotIndex;
                    JSONObject state = new JSONObject();
                    JSONObject channels = new JSONObject();
                    JSONObject selection = new JSONObject();
                    try {
                        selection.put("selected", false);
                        channels.put(channel, selection);
                        state.put("channels", channels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The payload has the form {"channels":{"<slot>":{"selected":false}}}, wrapped
                    // for the device by wrapShadowDevices.
                    String payload = cameraDevice.wrapShadowDevices(state).toString();
                    ((IotShadowManager) connection).publishUpdate(payload, FunctionSwitch.NOTIFY_ACTION);
                }
                presenter.view.refreshCameras();
            }

        }
    };
    public ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CameraViewHolder.this.rootView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            CameraViewHolder.this.rootView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the image's space in the layout, so rows keep the
            // same height whether or not the picture loaded.
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The whole row stays hidden until loading completes or fails.
            CameraViewHolder.this.rootView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Also used by CameraAdapter for the ready-to-install and installed status text.
     */
    public static final int READY_COLOR = Color.parseColor("#a1ba3a");

    public CameraViewHolder(View view, CameraDevice device, CameraListHost host) {
        super(view);
        this.rootView = view;
        this.device = device;
        this.host = host;
    }

    /**
     * Declares no methods; the listeners above cast the host to CameraListFragment to reach the
     * presenter.
     */
    public interface CameraListHost {}
}
