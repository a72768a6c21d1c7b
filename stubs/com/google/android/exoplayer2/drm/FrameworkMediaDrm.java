/*
 * Stand-in for ExoPlayer's FrameworkMediaDrm (the player library is not served here): an
 * ExoMediaDrm for a scheme that the platform's MediaDrm supports.
 */
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {
    public final UUID uuid;

    public FrameworkMediaDrm(UUID uuid) throws UnsupportedSchemeException {
        if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
            throw new UnsupportedSchemeException("Unsupported DRM scheme: " + uuid);
        }
        this.uuid = uuid;
    }
}
