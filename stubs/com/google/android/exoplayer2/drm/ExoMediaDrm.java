/*
 * Stand-in for ExoPlayer's ExoMediaDrm (the player library is not served here): a DRM session
 * handle and the Provider that hands one out for a scheme UUID. Only the members the app names.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface ExoMediaDrm {

    interface Provider {
        ExoMediaDrm acquireExoMediaDrm(UUID uuid);
    }
}
