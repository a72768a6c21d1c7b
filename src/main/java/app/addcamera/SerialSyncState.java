package app.addcamera;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serial resync state owned by one presenter, shared with the lookup result handler.
 */
public class SerialSyncState {

    public final CameraAuthPresenter presenter;

    // Serials whose lookup is already in progress
    public final Set<String> serialsInSync;
    // Known serials keyed by device identifier
    public final Map<String, String> serialRemap;

    public SerialSyncState(CameraAuthPresenter presenter) {
        this.presenter = presenter;
        serialsInSync = new HashSet<>();
        serialRemap = new HashMap<>();
    }

}
