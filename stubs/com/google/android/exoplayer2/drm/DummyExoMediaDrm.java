/*
 * Stand-in for ExoPlayer's DummyExoMediaDrm (the player library is not served here): the
 * ExoMediaDrm handed out when no real DRM can be had.
 */
package com.google.android.exoplayer2.drm;

public final class DummyExoMediaDrm implements ExoMediaDrm {
}
