/*
 * Feeds the draggable device list: a RecyclerView adapter showing the account's cameras, narrowed
 * by filterText, with footer entries marked by retryCount 1. Nearly every callback calls
 * getFilteredDevices again, so adapter positions index the filtered list, while tags and some
 * listeners carry the index in the full devices list instead. Binding sets the texts, icons, tags,
 * battery state and thumbnail, and attaches click listeners from this package. The static helpers
 * let those listeners open settings or start a CloudToggleTask. Dragging rewrites each device's
 * stored position and asks AccountManager to re-sort.
 */
package app.devices2;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.account.ImageLoaderHolder;
import app.ui.BaseCameraActivity;
import app.ui.DrmFactory;
import app.util.AppUtils;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Classes.MTHGImageView;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class DeviceListAdapter extends RecyclerView.Adapter implements DraggableItemAdapter<RecyclerView.ViewHolder> {
    /**
     * Device rows have view type 0, the retryCount of an ordinary device.
     */
    public static final int TYPE_DEVICE = 0;
    /**
     * Layout style: 0 and 1 are card layouts that swap the name and status lines; 2 is a compact
     * layout with no bars or tags, where neither text is set.
     */
    public int viewMode = 0;
    /**
     * When true, each row shows its move/remove controls and the remove button gets a hide
     * listener.
     */
    public boolean reorderEnabled;
    public ItemListener listener;
    public final ArrayList<CameraDevice> devices;
    public final BaseCameraActivity activity;
    /**
     * The empty string turns filtering off; matching ignores case.
     */
    public String filterText = "";

    public DeviceListAdapter(BaseCameraActivity activity2, ArrayList<CameraDevice> devices2) {
        this.devices = devices2;
        this.activity = activity2;
        // Stable ids come from host (see getItemId), so every host must be a unique numeric
        // string.
        setHasStableIds(true);
    }

    public static void openSettings(DeviceListAdapter adapter) {
        // Opens the settings activity with menuScreen 0.
        adapter.activity.startActivity((new Intent(adapter.activity, ActivitySettingsNew.class)).putExtra("menuScreen", 0));
    }

    public static void startCloudToggle(DeviceListAdapter adapter, View cameraDeviceIconImageView, CameraDevice camera, String cameraId, String serverUrl, boolean cloudToggle) {
        // Returns at once; the request and the UI updates happen on the new thread.
        new CloudToggleTask(adapter, cameraId, serverUrl, cloudToggle, camera, cameraDeviceIconImageView).start();
    }

    // Devices match the filter by name or by one of their tags; footer items always pass.
    public ArrayList<CameraDevice> getFilteredDevices() {
        // Returns the backing list itself, not a copy; null entries are skipped only when a filter
        // is set.
        if (this.filterText.contentEquals("")) {
            return this.devices;
        }
        ArrayList<CameraDevice> filteredList = new ArrayList<>();
        String filter = this.filterText.toLowerCase();
        Iterator<CameraDevice> it = this.devices.iterator();
        while (it.hasNext()) {
            CameraDevice camera = it.next();
            if (camera == null) {
                continue;
            } else if (camera.retryCount == 1) {
                filteredList.add(camera);
            } else if (camera.username != null && !camera.username.contentEquals("") && camera.username.toLowerCase().contains(filter)) {
                filteredList.add(camera);
            } else {
                // The first tag that contains the filter adds the device once, e.g. filter "gar"
                // with tags Garage and Garden. A null extras or an unreadable entry throws, and
                // the catch drops this device.
                try {
                    JSONArray extras = camera.extras;
                    int i = 0;
                    while (true) {
                        if (i < extras.length()) {
                            if (extras.getString(i).toLowerCase().contains(filter)) {
                                filteredList.add(camera);
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    continue;
                }
            }
        }
        return filteredList;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Positions index the filtered list and are mapped to this.devices. Moving 0 to 2 in
            // [A,B,C] gives [B,C,A].
            ArrayList<CameraDevice> filtered = getFilteredDevices();
            // indexOf returns the first equal entry, so each device must appear only once in
            // devices for the move to hit the right item.
            int from = this.devices.indexOf(filtered.get(fromPosition));
            int to = this.devices.indexOf(filtered.get(toPosition));
            this.devices.add(to, this.devices.remove(from));
            // Writes each device's new index back into it, so the stored positions match the list
            // order before AccountManager re-sorts.
            Iterator<CameraDevice> it = this.devices.iterator();
            while (it.hasNext()) {
                CameraDevice camera = it.next();
                camera.setDevicePosition(this.devices.indexOf(camera));
            }
            AccountManager.instance.sortDevices();
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Dragging is limited to positions 0 through size-2, so the last filtered row stays
        // outside the range; with 5 rows the range is 0..3.
        return new ItemDraggableRange(0, getFilteredDevices().size() - 2);
    }

    // A device may be dropped unless the pointer is over its remove button.
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int toPosition, int x, int y) {
        boolean canDropOver = false;
        // Only rows with retryCount 0 can start a drag; every other row returns false.
        if (getFilteredDevices().get(toPosition).retryCount == 0) {
            View itemView = ((DeviceViewHolder) ((BaseViewHolder) holder)).itemView;
            View removeButton = ((DeviceViewHolder) ((BaseViewHolder) holder)).removeButton;
            int[] itemParentScale = new int[2];
            int[] removeButtonScale = new int[2];
            itemView.getLocationOnScreen(itemParentScale);
            removeButton.getLocationOnScreen(removeButtonScale);
            // The remove button's box is taken relative to the item view: an item at (0,100) and a
            // 40x40 button at (300,120) give x 300..340 and y 20..60.
            int startX = removeButtonScale[0] - itemParentScale[0];
            int startY = removeButtonScale[1] - itemParentScale[1];
            int endX = startX + removeButton.getWidth();
            int endY = startY + removeButton.getHeight();
            boolean completeX = x >= startX && x <= endX;
            boolean completeY = y >= startY && y <= endY;
            boolean cancelled = completeX && completeY;
            canDropOver = !cancelled;
        }
        return canDropOver;
    }

    @Override
    public int getItemCount() {
        return getFilteredDevices().size();
    }

    @Override
    public long getItemId(int position) {
        // Throws NumberFormatException if host is not a long.
        return Long.parseLong(getFilteredDevices().get(position).host);
    }

    @Override
    public int getItemViewType(int position) {
        CameraDevice camera = getFilteredDevices().get(position);
        // The retryCount is the view type: 1 builds a footer row and any other value a device row
        // (see onCreateViewHolder).
        return camera.retryCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, final int position) {
        if (holder2 instanceof DeviceViewHolder) {
            ((BaseViewHolder) holder2).itemView.setTag(Integer.valueOf(this.devices.indexOf(getFilteredDevices().get(position))));
            final DeviceViewHolder holder = (DeviceViewHolder) holder2;
            final CameraDevice camera = getFilteredDevices().get(position);
            // Listeners are replaced on every bind, so a recycled holder always acts on the device
            // it now shows.
            holder.container.setOnClickListener(new DeviceOpenClickListener(this, camera));
            holder.container.setOnLongClickListener(new DeviceLongClickListener(this, camera));
            holder.hdmiIcon.setOnClickListener(new HdmiToggleClickListener(this, camera));
            holder.container.setLongClickable(true);

            holder.progressBar.setVisibility(View.GONE);
            holder.batteryText.setTypeface(AppUtils.getTypefaceForStyle(0));
            // Mode 1 puts the name, passed through AccountManager.truncate with 24, on nameText
            // and the status on stateText and hides the battery views; mode 0 swaps the two texts
            // and shows the battery views.
            if (viewMode == 1) {
                holder.plugIcon.setVisibility(View.GONE);
                holder.batteryIcon.setVisibility(View.GONE);
                holder.batteryText.setVisibility(View.GONE);

                holder.stateText.setAllCaps(true);
                holder.nameText.setAllCaps(false);

                holder.nameText.setText(AccountManager.instance.truncate(camera.username, 24));
                // Being loaded takes priority; after that, status 0, 1, 6 and 4 map to the
                // loading, offline, live and online strings, and any other code goes through
                // CameraDevice.statusToText. Mode 0 uses the same mapping.
                if (camera.loaded) {
                    holder.stateText.setText(R.string.this_device);
                    // The this-device text is not capitalised, which overrides the all-caps set
                    // above.
                    holder.stateText.setAllCaps(false);
                } else if (camera.statusCode == 0) {
                    holder.stateText.setText(R.string.loading___);
                } else if (camera.statusCode == 1) {
                    holder.stateText.setText(R.string.offline);
                } else if (camera.statusCode == 6) {
                    holder.stateText.setText(R.string.live);
                } else if (camera.statusCode == 4) {
                    holder.stateText.setText(R.string.online);
                } else {
                    holder.stateText.setText(CameraDevice.statusToText(camera.statusCode));
                }
            } else if (viewMode == 0) {
                holder.plugIcon.setVisibility(View.VISIBLE);
                holder.batteryIcon.setVisibility(View.VISIBLE);
                holder.batteryText.setVisibility(View.VISIBLE);

                holder.nameText.setAllCaps(true);
                holder.stateText.setAllCaps(false);

                holder.stateText.setText(AccountManager.instance.truncate(camera.username, 24));

                if (camera.loaded) {
                    holder.nameText.setText(R.string.this_device);
                    holder.nameText.setAllCaps(false);
                } else if (camera.statusCode == 0) {
                    holder.nameText.setText(R.string.loading___);
                } else if (camera.statusCode == 1) {
                    holder.nameText.setText(R.string.offline);
                } else if (camera.statusCode == 6) {
                    holder.nameText.setText(R.string.live);
                } else if (camera.statusCode == 4) {
                    holder.nameText.setText(R.string.online);
                } else {
                    holder.nameText.setText(CameraDevice.statusToText(camera.statusCode));
                }
            }
            String tagsConcat;
            // Tags are shown only outside mode 2 and only while a filter is set; they list the
            // tags that contain the filter.
            if (this.viewMode != 2) {
                tagsConcat = "";
                if (!this.filterText.contentEquals("")) {
                    String filter = this.filterText.toLowerCase();
                    try {
                        JSONArray extras = camera.extras;
                        for (int i = 0; i < extras.length(); i++) {
                            String text = extras.getString(i);
                            if (text.toLowerCase().contains(filter)) {
                                // Filter "door" with tags Front Door, Garage and Back door builds
                                // "Front Door,Back door," and the trailing comma is cut below.
                                tagsConcat += text + ',';
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        // A missing or unreadable extras array shows no tags rather than a partial
                        // list.
                        tagsConcat = "";
                    }
                    if (!tagsConcat.contentEquals("")) {
                        tagsConcat = tagsConcat.substring(0, tagsConcat.length() - 1);
                    }
                } 
                holder.tagsText.setText(tagsConcat);
                if (tagsConcat.contentEquals("")) {
                    holder.tagsContainer.setVisibility(View.INVISIBLE);
                } else {
                    holder.tagsContainer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tagsContainer.setVisibility(View.INVISIBLE);
            }
            // A filled cloud means audioEnabled is set; CloudToggleTask changes this flag and
            // redraws the same two drawables.
            if (camera.audioEnabled) {
                holder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
            } else {
                holder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_grey));
            }
            // The HDMI toggle appears only for an active trial device that is local or shared;
            // subscribed devices show it at 20% opacity.
            holder.hdmiIcon.setVisibility((camera.isActiveState() && camera.trial && (camera.isLocalDevice() || camera.shared)) ? View.VISIBLE : View.GONE);
            if (camera.subscribed) {
                holder.hdmiIcon.setAlpha(0.2f);
            } else {
                holder.hdmiIcon.setAlpha(1.0f);
            }
            if (camera.hdmiEnabled) {
                holder.hdmiIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.videoloft_monitor_icons_on));
            } else {
                holder.hdmiIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.videoloft_monitor_icons_off));
            }
            if (viewMode == 0 || viewMode == 1) {
                // Converts 5 dp to pixels (unit 1 is TypedValue.COMPLEX_UNIT_DIP) for the card
                // margins.
                int pixels = (int) TypedValue.applyDimension(1, 5.0f, this.activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(pixels, pixels, pixels, pixels);
                holder.topBar.setVisibility(View.VISIBLE);
                holder.bottomBar.setVisibility(View.VISIBLE);
                holder.innerContainer.setBackgroundResource(R.drawable.pelvilor_button_shadow);
            } else if (viewMode == 2) {
                TypedValue.applyDimension(1, 2.0f, this.activity.getResources().getDisplayMetrics());
                // Compact mode uses a fixed 1-pixel margin.
                int pixels = 1;
                ((RelativeLayout.LayoutParams) holder.container.getLayoutParams()).setMargins(pixels, pixels, pixels, pixels);
                holder.topBar.setVisibility(View.GONE);
                holder.bottomBar.setVisibility(View.GONE);
                holder.innerContainer.setBackgroundResource(0);
            }
            if (this.reorderEnabled) {
                holder.moveRemoveContainer.setVisibility(View.VISIBLE);
                // This hide listener gets the filtered position, while the settings and cloud
                // listeners below get the index in devices.
                holder.removeButton.setOnClickListener(new DeviceHideClickListener(this, position));
                holder.removeButton.setClickable(true);
            } else {
                holder.moveRemoveContainer.setVisibility(View.INVISIBLE);
            }
            AppUtils.updateBatteryIcons(this.activity, holder.plugIcon, holder.batteryIcon, false, holder.batteryText, -16777216, camera.batteryLevel, camera.mainsPowered, camera.stalePower);
            String croppedThumbUrl = null;
            String lastThumbnail = camera.lastThumbnail;
            // A URL exists only when lastThumbnail is set; it is
            // serverAddress/getthumb/deviceId/lastThumbnail/authToken.
            if (lastThumbnail != null && !lastThumbnail.isEmpty()) {
                String thumbUrl = camera.serverAddress + "/getthumb/" + camera.deviceId + "/" + camera.lastThumbnail + "/" + AccountManager.instance.authToken;
                croppedThumbUrl = thumbUrl;
            }
            if (holder.thumbnail != null) {
                // With no thumbnail, the placeholder is shown and lastThumbName is reset so a
                // later thumbnail forces a reload. A capture is requested unless the status is 2.
                if (croppedThumbUrl == null) {
                    holder.thumbnail.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.nocamera));
                    holder.lastThumbName = "0";
                    if (camera.statusCode != 2) {
                        AppUtils.sendCameraRequest(camera, "/capturethumb");
                    }
                }
                // Both ids are compared as ints, so a non-numeric lastThumbnail or lastThumbId
                // throws NumberFormatException here.
                if (!(croppedThumbUrl == null || holder.lastThumbId == null)) {
                    // Reload only when the thumbnail or the device shown in this holder changed.
                    if (Integer.parseInt(camera.lastThumbnail) != Integer.parseInt(holder.lastThumbId) || !camera.deviceId.contentEquals(holder.lastThumbName)) {
                        // Records what is being loaded, so rebinding the same device and thumbnail
                        // skips the download.
                        holder.lastThumbName = camera.deviceId;
                        holder.lastThumbId = camera.lastThumbnail;
                        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
                        MTHGImageView thumbnailView = holder.thumbnail;
                        // Empty or failed loads fall back to the placeholder; images are cached in
                        // memory and on disk and fetched with the default headers.
                        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
                        imageOptionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
                        imageOptionsBuilder.showImageOnFail(R.drawable.nocamera);
                        imageOptionsBuilder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
                        imageOptionsBuilder.delayBeforeLoading(0);
                        imageOptionsBuilder.cacheInMemory(true);
                        imageOptionsBuilder.cacheOnDisk(true);
                        String url = croppedThumbUrl;
                        // ThumbLoadListener gets this adapter and the holder that requested the
                        // image.
                        imageLoader.displayImage(url, thumbnailView, imageOptionsBuilder.build(), new ThumbLoadListener(this, holder));
                    }
                }
            }

            holder.moveButton.setOnClickListener(new DeviceSettingsClickListener(this, this.devices.indexOf(camera)));
            // Both small icons get an enlarged touch area inside the row's root view.
            AppUtils.expandTouchArea(holder.moveButton.getRootView(), holder.moveButton, 75);
            holder.cloudIcon.setOnClickListener(new CloudRecordingClickListener(this, this.devices.indexOf(camera)));
            AppUtils.expandTouchArea(holder.cloudIcon.getRootView(), holder.cloudIcon, 75);
            CameraDevice.applyVisibility(camera.isLocalDevice(), holder.cloudIcon, 0);
            // The settings button is shown only when owner is false.
            if (!camera.owner) {
                holder.moveButton.setVisibility(View.VISIBLE);
            } else {
                holder.moveButton.setVisibility(View.INVISIBLE);
            }
        } else if (holder2 instanceof FooterViewHolder) {
            FooterViewHolder fHolder = (FooterViewHolder) holder2;
            AccountManager manager = AccountManager.instance;
            // While any device is hidden, the footer offers show all. Otherwise it offers hide
            // offline only if a device in AccountManager's list, not this adapter's, has status 2,
            // 9 or 1, and stays invisible if none does.
            if (manager.hiddenDeviceIds.size() <= 0) {
                Iterator<CameraDevice> it = manager.devices.iterator();
                boolean hasOfflineDevice = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    CameraDevice camera2 = it.next();
                    if (camera2.statusCode == 2 || camera2.statusCode == 9 || camera2.statusCode == 1) {
                        hasOfflineDevice = true;
                        break;
                    }
                }
                if (hasOfflineDevice) {
                    fHolder.footerText.setVisibility(View.VISIBLE);
                    fHolder.footerText.setText(R.string.hide_offline);
                    return;
                }
                fHolder.footerText.setVisibility(View.INVISIBLE);
                return;
            }
            fHolder.footerText.setVisibility(View.VISIBLE);
            fHolder.footerText.setText(R.string.show_all);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder2;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 gets the footer layout; 0 and every other value get the device layout.
        if (viewType == 0) {
            viewHolder2 = new DeviceViewHolder(inflater.inflate(R.layout.layout_device_item, null));
            return viewHolder2;
        } else if (viewType == 1) {
            viewHolder2 = new FooterViewHolder(inflater.inflate(R.layout.footer, null));
            return viewHolder2;
        } else {
            viewHolder2 = new DeviceViewHolder(inflater.inflate(R.layout.layout_device_item, null));
            return viewHolder2;
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Drops are limited only by the draggable range and the drag-start check.
        return true;
    }

    /**
     * Nothing runs when a drag ends, because onMoveItem applies the reorder at each move.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    public interface ItemListener {
        void onHide(CameraDevice device);
    }

    /**
     * Holds every view a device row binds, plus the device id and thumbnail id last loaded, which
     * are used to skip reloading the same image.
     */
    public static class DeviceViewHolder extends BaseViewHolder {
        public RelativeLayout container;
        public TextView nameText;
        public TextView stateText;
        public MTHGImageView thumbnail;
        public ProgressBar progressBar;
        public ImageView moveButton;
        public ImageView cloudIcon;
        public ImageView plugIcon;
        public ImageView batteryIcon;
        public RelativeLayout topBar;
        public RelativeLayout bottomBar;
        public RelativeLayout innerContainer;
        public TextView batteryText;
        public ConstraintLayout moveRemoveContainer;
        public ImageView removeButton;
        public ImageView hdmiIcon;
        public ConstraintLayout tagsContainer;
        public TextView tagsText;
        public String lastThumbName;
        public String lastThumbId;

        public DeviceViewHolder(View inflate) {
            super(inflate);

            // This id comes from the Material library's R class, not the app's.
            this.container = (RelativeLayout) inflate.findViewById(com.google.android.material.R.id.container);

            this.nameText = (TextView) inflate.findViewById(R.id.phonename);
            this.stateText = (TextView) DrmFactory.setFontAndFind(1, this.nameText, inflate, R.id.state);

            TextView idText = (TextView) DrmFactory.setFontAndFind(2, this.stateText, inflate, R.id.id);

            this.thumbnail = (MTHGImageView) inflate.findViewById(R.id.thumbImage);

            this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar1);
            // This field is bound to imageView1 and gets the DeviceSettingsClickListener in
            // onBindViewHolder.
            this.moveButton = (ImageView) inflate.findViewById(R.id.imageView1);
            this.cloudIcon = (ImageView) inflate.findViewById(R.id.cloudImageView);
            this.plugIcon = (ImageView) inflate.findViewById(R.id.plug);
            this.batteryIcon = (ImageView) inflate.findViewById(R.id.batterylevel);
            this.topBar = (RelativeLayout) inflate.findViewById(R.id.topBar);
            this.bottomBar = (RelativeLayout) inflate.findViewById(R.id.bottomBar);
            this.innerContainer = (RelativeLayout) inflate.findViewById(R.id.innerContainer);
            this.batteryText = (TextView) inflate.findViewById(R.id.batteryLevelPercentage);
            this.moveRemoveContainer = (ConstraintLayout) inflate.findViewById(R.id.moveRemoveContainer);
            LinearLayout innerMoveRemoveContainer = (LinearLayout) inflate.findViewById(R.id.innerMoveRemoveContainer);
            ImageView moveRemoveSeparator = (ImageView) inflate.findViewById(R.id.moveRemoveSeparator);
            ImageView moveButton = (ImageView) inflate.findViewById(R.id.moveButton);
            this.removeButton = (ImageView) inflate.findViewById(R.id.removeButton);
            this.hdmiIcon = (ImageView) inflate.findViewById(R.id.hdmiIcon);
            this.tagsContainer = (ConstraintLayout) DrmFactory.setFontAndFind(0, this.batteryText, inflate, R.id.tagsContainer);
            this.tagsText = (TextView) inflate.findViewById(R.id.tagsTextView);
            // Both start as "0", so the first bind's int comparison always has values to parse.
            this.lastThumbName = "0";
            this.lastThumbId = "0";
        }
    }

    /**
     * Footer row with a single text; onBindViewHolder sets its content and visibility.
     */
    public static class FooterViewHolder extends BaseViewHolder {
        public TextView footerText;

        public FooterViewHolder(View inflate) {
            super(inflate);
            TextView footerTextView = (TextView) inflate.findViewById(R.id.footer_1);
            this.footerText = footerTextView;
        }
    }

    /**
     * Both row holders extend the drag library's holder class, and onCheckCanStartDrag casts
     * through this type.
     */
    public static class BaseViewHolder extends AbstractDraggableItemViewHolder {
        public BaseViewHolder(View inflate) {
            super(inflate);
        }
    }
}
