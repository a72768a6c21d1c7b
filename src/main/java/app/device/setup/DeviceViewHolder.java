/*
 * Binds one camera device to a setup list row: name, summary, an on/off switch, a settings icon, a
 * status line and a remotely loaded picture. bind stores the device as the row's view tag, and the
 * switch, settings and image listeners read it back from there, so they always act on the device
 * bound last. Switch changes and settings clicks go to the DeviceActionListener, and the info icon
 * gets a PtzMoveClickListener. The showStatus flag picks one of two status cascades, and
 * adapterRef is the device that every duplicate check compares against.
 */
package app.device.setup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.ImageLoaderHolder;
import app.device.CameraDevice;
import app.ptz.PtzMoveClickListener;
import app.util.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    /**
     * Same colour string as the green literal that bind uses for ready, duplicate and
     * authenticated statuses.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#a1ba3a");
    public final View itemView;
    public final DeviceActionListener actionListener;
    public final CameraDevice adapterRef;
    public final boolean showStatus;
    /**
     * Reads the device from the row tag at click time rather than capturing it, so one listener
     * instance serves every device this recycled row shows.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CameraDevice device = (CameraDevice) itemView.getTag();
            actionListener.onSettingsOpen(device);
        }
    };
    /**
     * Fires only for user or programmatic changes made while the listener is attached; bind
     * detaches it while restoring device.checked.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            CameraDevice device = (CameraDevice) itemView.getTag();

            if (isChecked) {
                actionListener.onToggleOn(device);
            } else {
                actionListener.onToggleOff(device);
            }
        }
    };

    /**
     * Hides the whole row from the start of a picture load until it completes or fails. On failure
     * the row comes back but the picture view stays invisible, so a row with no usable icon shows
     * no image.
     */
    public SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            itemView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            itemView.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            itemView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The adapterRef passed here is the device that isDuplicateOf compares against, and showStatus
     * fixes which status cascade bind uses for this holder's lifetime.
     */
    public DeviceViewHolder(View itemView, CameraDevice adapterRef, DeviceActionListener actionListener,
                            boolean showStatus) {
        super(itemView);
        this.showStatus = showStatus;
        this.itemView = itemView;
        this.actionListener = actionListener;
        this.adapterRef = adapterRef;
    }

    public void bind(CameraDevice device) {
        // The tag must be set before any listener can fire, because the listeners read it. The
        // switch listener is removed around setChecked so that rebinding a recycled row does not
        // call onToggleOn or onToggleOff just for restoring the new device's stored state.
        itemView.setTag(device);
        ((TextView) itemView.findViewById(R.id.model)).setText(device.getDeviceName());

        ((Switch) itemView.findViewById(R.id.toggle)).setOnCheckedChangeListener(null);
        ((Switch) itemView.findViewById(R.id.toggle)).setChecked(device.checked);
        ((Switch) itemView.findViewById(R.id.toggle)).setOnCheckedChangeListener(checkListener);

        // The first matching case wins. For example, a selected device with no IPv4 address that
        // is not identifiable is hidden even if it duplicates adapterRef, while a selected
        // duplicate that has a CA serial but is not ready stays visible, because the duplicate
        // test runs before the CA serial test.
        Switch toggle = (Switch) itemView.findViewById(R.id.toggle);
        if (!device.selected) {
            toggle.setVisibility(View.GONE);
        } else if ((device.ipv4Address == null || device.ipv4Address.isEmpty()) && !CameraDevice.isIdentifiable(device)) {
            toggle.setVisibility(View.GONE);
        } else if (device.isDuplicateOf(adapterRef)) {
            toggle.setVisibility(View.VISIBLE);
        } else if (device.hasCaSerial() && !device.ready) {
            toggle.setVisibility(View.GONE);
        } else if (CameraDevice.findAnyMatch(device) != null) {
            toggle.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // icon shows.
        LinearLayout settingsIconHolder = ((LinearLayout) itemView.findViewById(R.id.settingsIconHolder));

        // The icon is shown at half opacity only for a checked device with multiple streams and at
        // least one active channel. Otherwise its click listener is cleared so a recycled row
        // cannot open settings for a device that does not qualify.
        if (device.checked && AppUtils.hasMultipleStreams(device) && device.countActiveChannels() >= 1) {
            settingsIconHolder.setAlpha(0.5f);
            settingsIconHolder.setVisibility(View.VISIBLE);
            settingsIconHolder.setOnClickListener(clickListener);
        } else {
            settingsIconHolder.setVisibility(View.INVISIBLE);
            settingsIconHolder.setOnClickListener(null);
        }
        ((TextView) itemView.findViewById(R.id.serialNumber)).setText(device.buildSummary());

        TextView statusText = (TextView) itemView.findViewById(R.id.statusText);

        if (showStatus) {
            // Any install detail other than exactly three spaces wins first and uses the device's
            // own statusColor. Only a three-space detail falls through to the ordered checks
            // below, and each of them appends the status suffix.
            if (!"   ".equals(device.getInstallDetail())) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(device.statusColor);
                statusText.setText(device.getInstallDetail() + device.getStatusSuffix());
            } else if (device.isDuplicateOf(adapterRef)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#a1ba3a"));
                statusText.setText(device.getInstallDetail() + device.getStatusSuffix());
            } else if (device.hasAuthenticatedChannel()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#a1ba3a"));
                statusText.setText(device.getInstallDetail() + device.getStatusSuffix());
            } else if (device.ready) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#a1ba3a"));
                statusText.setText(device.getInstallDetail() + device.getStatusSuffix());
            } else if (device.hasCaSerial()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#0F0F0F"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.on_another_adapter) + device.getStatusSuffix());
            } else if (CameraDevice.findAnyMatch(device) != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#0F0F0F"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed_standalone) + device.getStatusSuffix());
            } else if (!device.selected) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#000000"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.unsupported) + device.getStatusSuffix());
            } else {
                // A selected device with no other state shows only the suffix.
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#000000"));
                statusText.setText(device.getStatusSuffix());
            }
        } else {
            // Without status mode, configuring is checked first and the status suffix is never
            // appended.
            if (device.configuring) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#a1ba3a"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.configuring_device));
            } else if (device.isDuplicateOf(adapterRef)) {
                // Duplicates and authenticated devices keep the status line's space but show
                // nothing in this mode.
                statusText.setVisibility(View.INVISIBLE);
            } else if (device.hasAuthenticatedChannel()) {
                statusText.setVisibility(View.INVISIBLE);
            } else if (device.ready) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#a1ba3a"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ready_to_install));
            } else if (device.hasCaSerial()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#0F0F0F"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.on_another_adapter));
            } else if (CameraDevice.findAnyMatch(device) != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#0F0F0F"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed_standalone));
            } else if (!device.selected) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(Color.parseColor("#000000"));
                statusText.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.unsupported));
            } else {
                // A selected device with no other state hides the line here, whereas status mode
                // shows its suffix.
                statusText.setVisibility(View.INVISIBLE);
            }
        }
        // Both a null iconUrl and the literal text "null" in any letter case become an empty URL
        // before it reaches the image loader.
        String url = device.iconUrl == null ? "" : device.iconUrl;
        if ("null".equalsIgnoreCase(url)) {
            url = "";
        }
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        ImageView devicePicture = (ImageView) itemView.findViewById(R.id.devicePicture);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // The shared default headers travel with each download request, and the image is cached in
        // memory and on disk with no load delay.
        optionsBuilder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);

        imageLoader.displayImage(url, devicePicture, optionsBuilder.build(), imageListener);

        // A new listener is created on each bind so that it carries the device currently bound to
        // this holder.
        itemView.findViewById(R.id.infoIcon).setOnClickListener(new PtzMoveClickListener(this, device, 2));
    }

    /**
     * Receives toggle and settings events with the device taken from the row tag at event time.
     */
    public interface DeviceActionListener {
        void onToggleOn(CameraDevice device);

        void onToggleOff(CameraDevice device);

        void onSettingsOpen(CameraDevice device);
        void onInfoClick(CameraDevice device);
    }
}
