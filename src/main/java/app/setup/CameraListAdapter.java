/*
 * Keeps the discovered cameras for a RecyclerView, drops or hides duplicates as they arrive, sorts
 * them with CameraComparator and shows only a filtered snapshot. addCamera and insertCamera change
 * the master list under the adapter's lock, re-sort it and then call the listener. The rows seen
 * by the view change only when `shown` is rebuilt from getFilteredCameras, at attach time or on a
 * full data-set notification, and getItemCount and onBindViewHolder read that snapshot alone. The
 * comparator calls back into compareIpAddresses and reads the adapter's current `device`, so
 * reassigning `device` changes the order at the next sort.
 */
package app.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.CacheOffsets;
import app.device.CameraDevice;
import app.device.setup.DeviceViewHolder;
import app.onvif.OnvifDevice;

public class CameraListAdapter extends RecyclerView.Adapter {

    /**
     * Lower-cased before matching. The empty string shows every camera that is neither pending nor
     * stale, and "debug" skips filtering entirely; a change reaches the rows only after a full
     * data-set notification.
     */
    public String filterText = "";
    /**
     * desired sorting behavior across all models
     */
    public Comparator<CameraDevice> cameraComparator = new CameraComparator(this);
    /**
     * The master list, re-sorted after every add. getFilteredCameras copies it before filtering,
     * and the view only ever sees a copy in `shown`.
     */
    public final List<CameraDevice> cameras = new ArrayList<>();
    public final DeviceViewHolder.DeviceActionListener actionListener;
    public final boolean setupMode;
    public CameraListListener listener;
    /**
     * The adapter's own device: each new view holder receives it, and the comparator puts cameras
     * that duplicate it first.
     */
    public CameraDevice device;
    /**
     * The rows as the list was last told of them: a camera that turns pending or stale on another thread changes
     * them at the next notify, never between a layout's count and its binding.
     */
    private List<CameraDevice> shown = new ArrayList<>();

    /**
     * The observer's onChanged fires on notifyDataSetChanged only; finer notifications such as
     * notifyItemInserted reach other observer methods, which leave `shown` as it was.
     */
    public CameraListAdapter(CameraDevice device, CameraListListener listener, DeviceViewHolder.DeviceActionListener actionListener, boolean setupMode) {
        this.device = device;
        this.actionListener = actionListener;
        this.listener = listener;
        this.setupMode = setupMode;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown = new ArrayList<>(getFilteredCameras());
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Takes the first snapshot on attach, so the first layout counts and binds the cameras
        // that are already listed.
        shown = new ArrayList<>(getFilteredCameras());
    }

    /**
     * Adds {@code camera} to the list unless it duplicates a camera already listed,
     * then clears its pending flag.
     */
    public synchronized void addCamera(CameraDevice camera) {
        // markOnvifDuplicate may mark another listed camera, or this one, as duplicate and
        // pending; only a camera for which it returns true is listed. The list is sorted before
        // the listener is told.
        if (markOnvifDuplicate(camera)) {
            this.cameras.add(camera);
            sortCameras();
            listener.onCamerasChanged();
        }
        // The flag is cleared even when the camera was rejected, including when markOnvifDuplicate
        // has just set it on this same camera as the duplicate.
        if (camera != null) {
            camera.pendingUpdate = false;
        }
    }

    /**
     * Adds {@code camera} unless a camera with the same host and discovery type is already listed.
     * With {@code insertSorted} it is placed after the leading installed cameras.
     */
    public synchronized void insertCamera(CameraDevice camera, boolean insertSorted) {
        // Each listed camera is checked: first the host part of the new camera's hostname, parsed
        // as a URL, against the existing extraKey, then the raw hostnames. A host match rejects
        // the camera only when both have the same fromShadow value, so a shadow record and a live
        // record for one host can both be listed.
        for (final CameraDevice existing : this.cameras) {
            boolean isExistingDevice = false;
            if (!existing.extraKey.isEmpty()) {
                try {
                    final URL hostUrl = new URL(camera.hostname);
                    isExistingDevice = hostUrl.getHost().equals(existing.extraKey);
                } catch (MalformedURLException ignored) {
                    // hostname is not a URL
                }
            }
            if (!isExistingDevice) {
                isExistingDevice = existing.hostname.equals(camera.hostname);
            }
            if (isExistingDevice && (existing.fromShadow == camera.fromShadow)) {
                return;
            } else if (existing instanceof OnvifDevice && camera instanceof OnvifDevice) {
                if (CameraDevice.hasMatchingChannelIp((OnvifDevice) existing, camera)) {
                    if (existing.fromShadow == camera.fromShadow) {
                        return;
                    }
                }
                if (CameraDevice.hasMatchingChannelIp((OnvifDevice) camera, existing)) {
                    if (existing.fromShadow == camera.fromShadow) {
                        return;
                    }
                }
            }
        }
        // The loop skips the leading run of installed cameras; with [installed, installed, not
        // installed] the camera goes in at index 2. Collections.sort is stable, so this position
        // decides the order only among cameras the comparator reports as equal.
        if (insertSorted) {
            int offset = 0;
            while ((offset < this.cameras.size() && this.cameras.get(offset).installed)) {
                offset++;
            }
            this.cameras.add(offset, camera);
        } else {
            this.cameras.add(camera);
        }
        sortCameras();
        listener.onCamerasChanged();
    }

    /**
     * Finds an ONVIF duplicate of {@code device} among the listed cameras (possibly {@code device} itself)
     * and marks it as duplicate and pending.
     * Returns true if {@code device} is not yet listed and is not the marked duplicate.
     */
    public final boolean markOnvifDuplicate(CameraDevice device) {
        // A null camera is never listed, so addCamera adds nothing for it.
        if (device == null) {
            return false;
        }
        // First pass: the first listed camera of the same kind that areDevicesIdentical reports as
        // identical. This includes the device itself if it is already in the list.
        CameraDevice priorExistingDevice = null;
        for (CameraDevice existing : this.cameras) {
            if (CameraDevice.isSameKind(device, existing) &&
                    CameraDevice.areDevicesIdentical(device, existing)) {
                priorExistingDevice = existing;
                break;
            }
        }
        OnvifDevice duplicateDevice = null;
        // Second pass, over every other listed camera: a match is one that areDevicesIdentical
        // reports, or one with the same non-empty ipv4 address compared case-insensitively. The
        // first pass's result does not limit this search.
        for (CameraDevice existing : this.cameras) {
            if (device == existing) {
                continue;
            }
            boolean isThingIpSame = device.ipv4Address != null &&
                    !device.ipv4Address.isEmpty() &&
                    device.ipv4Address.equalsIgnoreCase(existing.ipv4Address);
            if ((CameraDevice.areDevicesIdentical(device, existing))
                    || isThingIpSame) {
                // When both are ONVIF, the incoming device becomes the duplicate if it is not
                // installed, not forced to display and has no authenticated channel; failing that,
                // the existing one under the same test. If neither qualifies, the search moves on.
                if (device instanceof OnvifDevice && (existing instanceof OnvifDevice)) {
                    if (!device.installed && !device.forceDisplayCa &&
                            !device.hasAuthenticatedChannel()) {
                        duplicateDevice = (OnvifDevice) device;
                        String.format(
                                "Found ONVIF duplicate: %s", device.shadowKeyText);
                        break;
                    } else if (!existing.installed && !existing.forceDisplayCa &&
                            !existing.hasAuthenticatedChannel()) {
                        duplicateDevice = (OnvifDevice) existing;
                        String.format(
                                "Found ONVIF duplicate: %s", existing.shadowKeyText);
                        break;
                    }
                } else {
                    // With only one ONVIF side, that side is the candidate, and it is marked only
                    // when it is not forced, not installed and has no authenticated channel; such
                    // a match ends the search. When neither side is ONVIF, nothing is recorded.
                    OnvifDevice onvifDevice = null;
                    if (device instanceof OnvifDevice) {
                        onvifDevice = (OnvifDevice) device;
                    }
                    if (existing instanceof OnvifDevice) {
                        onvifDevice = (OnvifDevice) existing;
                    }
                    if (onvifDevice != null) {
                        if (onvifDevice.forceDisplayCa) {
                            String.format(
                                    "[findOnvifDuplicate] Duplicate addedByIP: %s", device.deviceName);
                        } else if (onvifDevice.installed) {
                            String.format(
                                    "[findOnvifDuplicate] Duplicate installed: %s", device.deviceName);
                        } else if (onvifDevice.hasAuthenticatedChannel()) {
                            String.format(
                                    "[findOnvifDuplicate] Duplicate hasInstalledChannels: %s", device.deviceName);
                        } else {
                            String.format(
                                    "[findOnvifDuplicate] Found ONVIF duplicate: %s", device.deviceName);
                            duplicateDevice = onvifDevice;
                            break;
                        }
                    } else {
                        String.format(
                                "[findOnvifDuplicate] Not ONVIF devices");
                    }
                }
            }
        }
        // setPending also calls the listener, so finding a duplicate triggers onCamerasChanged
        // even when nothing is added.
        if (duplicateDevice != null) {
            duplicateDevice.duplicate = true;
            setPending(duplicateDevice);
        }
        // Example, assuming areDevicesIdentical finds no match: a new non-ONVIF camera that shares
        // an IP with a listed, uninstalled ONVIF camera returns true, and the ONVIF one is hidden
        // as pending. A new uninstalled ONVIF camera that shares an IP with a listed ONVIF camera
        // returns false and marks itself.
        boolean isUniqueDevice = (priorExistingDevice == null) && (device != duplicateDevice);
        return isUniqueDevice;
    }

    public synchronized int getCameraCount() {
        return CacheOffsets.size(cameras);
    }

    @NonNull
    public synchronized List<CameraDevice> getFlaggedCameras() {
        ArrayList<CameraDevice> checked = new ArrayList<>();
        for (CameraDevice camera : cameras) {
            if (camera.checked) {
                checked.add(camera);
            }
        }
        return checked;
    }

    /**
     * Only sets the flag, with no re-sort; the camera drops out of the filtered rows at the next
     * full notification.
     */
    public synchronized void setPending(CameraDevice camera) {
        camera.pendingUpdate = true;
        listener.onCamerasChanged();
    }

    /**
     * Not synchronized itself; both add methods call it while holding the adapter lock. Whatever
     * comparator is assigned to the public cameraComparator field at call time is the one used.
     */
    public void sortCameras() {
        Collections.sort(cameras, cameraComparator);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        try {
            // A failed bind is swallowed and the holder keeps its earlier content.
            deviceHolder.bind(shown.get(position));
        } catch (Exception ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View userItemView = layoutInflater.inflate(R.layout.layout_ca_camera_element, parent, false);
        // The holder keeps the device reference it gets here, so reassigning `device` later does
        // not reach holders that already exist.
        return new DeviceViewHolder(userItemView, device, actionListener, setupMode);
    }

    /**
     * Cameras that are neither pending nor stale and match the filter text;
     * the filter "debug" returns the whole list.
     */
    public List<CameraDevice> getFilteredCameras() {
        // Returns the live master list itself rather than a copy, pending and stale cameras
        // included.
        if (filterText.contentEquals("debug")) {
            return cameras;
        }
        List<CameraDevice> filteredCameras = new ArrayList<>();
        // The loop runs over a copy taken once, so changes to `cameras` made during the loop do
        // not reach this pass.
        CopyOnWriteArrayList<CameraDevice> cameraSnapshot = new CopyOnWriteArrayList<>(cameras);
        if (filterText.contentEquals("")) {
            filteredCameras = new ArrayList<>();
            for (CameraDevice camera : cameraSnapshot) {
                if (!camera.pendingUpdate && !camera.isStale()) {
                    filteredCameras.add(camera);
                }
            }
        } else {
            // Each text field is matched as a lower-cased substring of the query, with null fields
            // treated as empty.
            String query = filterText;
            query = query.toLowerCase();
            filteredCameras = new ArrayList<>();
            for (CameraDevice camera : cameraSnapshot) {
                if (!camera.pendingUpdate && !camera.isStale()) {
                    String cameraAlias = camera.nickname == null ? "" : camera.nickname;
                    String cameraName = camera.displayName == null ? "" : camera.displayName;
                    String cameraName_1 = camera.name == null ? "" : camera.name;
                    String cameraName_2 = camera.model == null ? "" : camera.model;
                    String cameraName_3 = camera.deviceName == null ? "" : camera.deviceName;
                    String cameraName_4 = camera.manufacturer == null ? "" : camera.manufacturer;
                    String cameraAddress_1 = camera.ipv4Address == null ? "" : camera.ipv4Address;
                    String cameraAddress_2 = camera.ipv6Address == null ? "" : camera.ipv6Address;
                    String cameraMAC = camera.macAddress == null ? "" : camera.macAddress;
                    String cameraShadowKey = camera.shadowKeyText == null ? "" : camera.shadowKeyText;
                    String cameraSerial = camera.serialNumber == null ? "" : camera.serialNumber;
                    String cameraId = camera.getInstallDetail() == null ? "" : camera.getInstallDetail();
                    // The query "testpleasewait" matches every camera. The last clause matches
                    // when the query is a substring of "onvif", so typing "on" or "vif" lists
                    // every ONVIF camera besides those that match by text.
                    if (cameraAlias.toLowerCase().contains(query)
                            || cameraName.toLowerCase().contains(query)
                            || cameraName_1.toLowerCase().contains(query)
                            || cameraName_2.toLowerCase().contains(query)
                            || cameraName_3.toLowerCase().contains(query)
                            || cameraName_4.toLowerCase().contains(query)
                            || cameraAddress_1.toLowerCase().contains(query)
                            || cameraAddress_2.toLowerCase().contains(query)
                            || cameraMAC.toLowerCase().contains(query)
                            || cameraShadowKey.toLowerCase().contains(query)
                            || cameraSerial.toLowerCase().contains(query)
                            || cameraId.toLowerCase().contains(query)
                            || "testpleasewait".toLowerCase().contentEquals(query)
                            || (camera instanceof OnvifDevice)
                            && ("onvif".contains(query))) {
                        filteredCameras.add(camera);
                    }
                }
            }
        }
        return filteredCameras;
    }

    /**
     * Orders by the last octet of the ipv4 address; when an address is not four parts,
     * the one with fewer parts sorts last.
     */
    public final int compareIpAddresses(CameraDevice lhs, CameraDevice rhs) {
        // A missing or empty address defaults to four parts of 255, so it sorts after any real
        // address whose last octet is below 255.
        String[] lhsParts = new String[]{"255", "255", "255", "255"};
        String[] rhsParts = new String[]{"255", "255", "255", "255"};
        try {
            if ((lhs.ipv4Address != null) && (!lhs.ipv4Address.isEmpty())) {
                lhsParts = lhs.ipv4Address.split("\\.");
            }
            if ((rhs.ipv4Address != null) && (!rhs.ipv4Address.isEmpty())) {
                rhsParts = rhs.ipv4Address.split("\\.");
            }
            if ((lhsParts.length == 4) && (rhsParts.length == 4)) {
                if (Integer.parseInt(lhsParts[3]) > Integer.parseInt(rhsParts[3])) {
                    return 1;
                }
                if (Integer.parseInt(lhsParts[3]) < Integer.parseInt(rhsParts[3])) {
                    return -1;
                }
            } else if (lhsParts.length < rhsParts.length) {
                return 1;
            } else if (lhsParts.length > rhsParts.length) {
                return -1;
            }
        } catch (Exception ex) {
            ex.toString();
        }
        // Equal last octets, equal part counts other than four, and a non-numeric octet that makes
        // parseInt throw all return 0, which leaves the order to the comparator's later rules.
        return 0;
    }

    /**
     * Called after each add that changes the list, and whenever a camera is marked pending.
     */
    public interface CameraListListener {
        void onCamerasChanged();
    }

}
