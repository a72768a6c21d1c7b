package app.setup;

import java.util.Comparator;

import app.device.CameraDevice;

/**
 * prioritization rules, most to least important
 *
 * - matches the adapter's device first
 * - has a CA serial first
 * - installed first
 * - by the last octet of the ipv4 address
 * - authenticated first
 * - XVR first
 * - asc sort by name
 */
public final class CameraComparator implements Comparator {
    public final CameraListAdapter adapter;

    @Override
    public final int compare(Object payload, Object args2) {
        CameraDevice lhs = (CameraDevice) payload;
        CameraDevice rhs = (CameraDevice) args2;
        int n = 0;
        try {
            // Each later rule runs only while all earlier ones tie (result 0). The adapter's
            // current device is read on every comparison, so changing adapter.device changes the
            // order at the next sort.
            int result = lhs.isDuplicateOf(adapter.device) && !rhs.isDuplicateOf(adapter.device) ? -1 : (!lhs.isDuplicateOf(adapter.device) && rhs.isDuplicateOf(adapter.device) ? 1 : 0);
            if (result == 0) result = lhs.hasCaSerial() && !rhs.hasCaSerial() ? -1 : !lhs.hasCaSerial() && rhs.hasCaSerial() ? 1 : lhs.installed == rhs.installed ? 0 : lhs.installed ? -1 : 1;
            if (result == 0) result = this.adapter.compareIpAddresses(lhs, rhs);
            if (result == 0) result = lhs.ready == rhs.ready ? 0 : lhs.ready ? -1 : 1;
            // A null deviceKind counts as not XVR.
            if (result == 0)
                result = (lhs.deviceKind != null && lhs.deviceKind.contentEquals("XVR")) == (rhs.deviceKind != null && rhs.deviceKind.contentEquals("XVR")) ? 0 : (
                        (lhs.deviceKind != null && lhs.deviceKind.contentEquals("XVR")) ? -1 : 1);
            return result == 0 ? (lhs.deviceName != null) && (rhs.deviceName == null) ? -1 : (lhs.deviceName == null) && (rhs.deviceName != null) ? 1 : lhs.deviceName.compareTo(rhs.deviceName) : result;
        } catch (Exception ex) {
            ex.toString();
            return n;
        }
    }

    public CameraComparator(CameraListAdapter adapter) {
        this.adapter = adapter;
    }
}
