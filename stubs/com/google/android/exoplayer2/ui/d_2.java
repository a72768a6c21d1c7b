/*
 * Stand-in for ExoPlayer's PlayerControlView as R8 left it (t0 a state constant, m() its hide) (the library is not served here). Only the members the code names.
 */
package com.google.android.exoplayer2.ui;

public class d_2 {
    public static int t0;

    public void m() {
    }
}
