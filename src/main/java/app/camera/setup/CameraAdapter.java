/*
 * Binds each camera entry to one row of the camera list, filling in the name, the on/off switch, a
 * serial-and-channel line, the install status, a picture and an info button. The cameras list is
 * filled by the owning fragment and read here by position. Every holder is built with the same
 * device and host, and the holder's switch and image listeners act on what binding sets up. Each
 * row's root view is tagged with its camera so that the switch listener can tell which entry it
 * belongs to.
 */
package app.camera.setup;

import app.account.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.util.AppUtils;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row order follows the cameras list exactly; nothing here sorts or filters it.
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {
    public final CameraDevice deviceRepo;
    public final CameraViewHolder.CameraListHost host;

    /**
     * Appended to from outside rather than copied from the fragment's list, so later changes to
     * that list do not show until entries are added here too.
     */
    public final List<CaDeviceLookup> cameras = new ArrayList<>();

    public CameraAdapter(CameraDevice deviceRepo, CameraViewHolder.CameraListHost host) {
        this.deviceRepo = deviceRepo;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        final CaDeviceLookup camera = cameras.get(position);

        // The switch listener reads this tag to find its camera, so the tag must be set before the
        // listener is reattached below.
        holder.rootView.setTag(camera);

        ((TextView)holder.rootView.findViewById(R.id.model)).setText(camera.label);

        ((Switch)holder.rootView.findViewById(R.id.toggle)).setOnCheckedChangeListener(null);
        ((Switch)holder.rootView.findViewById(R.id.toggle)).setChecked(camera.active);
        ((Switch)holder.rootView.findViewById(R.id.toggle)).setOnCheckedChangeListener(holder.checkedListener);

        (holder.rootView.findViewById(R.id.settingsIcon)).setVisibility(View.GONE);

        // Cameras already installed on another adapter cannot be toggled here
        Switch toggle = holder.rootView.findViewById(R.id.toggle);
        app.account.CameraDevice authed = camera.findCaDevice();
        // The switch is shown when no installed device is found for the camera, or when it is
        // installed on this holder's device. It is hidden when the camera belongs to some other
        // device.
        if(authed == null || camera.matchesCaDevice(holder.device)) {
            toggle.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.GONE);
        }

        TextView serialView = holder.rootView.findViewById(R.id.serialNumber);

        // A non-empty MAC address is shown as is. Otherwise the last three characters of the token
        // are shown after the localized serial label. For example, the token "ABCDEF12" (length 8,
        // 8-3 > 0) gives "F12", while "AB" (2-3 ≤ 0) is kept whole, and a null token gives an
        // empty suffix.
        String serial;
        if(camera.device.macAddress != null && !camera.device.macAddress.isEmpty()) {
            serial = camera.device.macAddress;
        } else {
            serial = camera.token != null ? camera.token : "";

            if(serial.length() - 3 > 0) {
                serial = serial.substring(serial.length() - 3);
            }

            serial = String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.serial_no) + " " + serial);
        }

        // Produces text such as "<serial>. Channel: 2", using the camera's slot index as given.
        serialView.setText(String.format("%s. %s %s", serial, "Channel:", camera.slotIndex));

        TextView statusView = holder.rootView.findViewById(R.id.statusText);

        statusView.setVisibility(View.VISIBLE);

        // The branches are tested in order: active and not yet here shows ready to install, active
        // and here shows installed, inactive but here shows the uninstall note, present on another
        // device shows that notice, and anything else shows blank text.
        if(camera.active && !camera.matchesCaDevice(holder.device)) {
            statusView.setTextColor(CameraViewHolder.READY_COLOR);
            statusView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ready_to_install));
        } else if(camera.active && camera.matchesCaDevice(holder.device)) {
            statusView.setTextColor(CameraViewHolder.READY_COLOR);
            statusView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed));
        }else if(camera.matchesCaDevice(holder.device)) {
            statusView.setTextColor(Color.BLACK);
            statusView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_uninstall));
        } else if(camera.findCaDevice() != null) {
            statusView.setTextColor(Color.BLACK);
            statusView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.on_another_adapter));
        } else {
            statusView.setTextColor(Color.BLACK);
            statusView.setText("");
        }

        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();

        // A null host becomes an empty URI, which the showImageForEmptyUri option replaces with
        // the no-camera drawable.
        String address = camera.host != null ? camera.host : "";

        ImageView deviceImage = holder.rootView.findViewById(R.id.devicePicture);

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageForEmptyUri(R.drawable.nocamera);
        options.showImageOnFail(R.drawable.nocamera);
        options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
        options.delayBeforeLoading(0);
        options.cacheInMemory(true);
        options.cacheOnDisk(true);

        // The holder's listener hides the whole row while loading and shows it again when loading
        // completes or fails.
        imageLoader.displayImage(address, deviceImage, options.build(), holder.imageLoadListener);

        View infoView = holder.rootView.findViewById(R.id.infoIcon);
        // A new click listener is created on every bind so it holds the camera now in this row,
        // not the one the recycled row showed before.
        infoView.setOnClickListener(new DeviceInfoClickListener(holder, camera));

    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the same device and host that the adapter was given.
        return new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ca_camera_element, parent, false), deviceRepo, host);
    }
}
