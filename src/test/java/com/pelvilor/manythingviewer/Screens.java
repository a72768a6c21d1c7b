package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Waits, as a person would, for the screen that an activity opens, running its main looper meanwhile. */
final class Screens {
    private Screens() {
    }

    static Intent nextScreen(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            Thread.sleep(50);
        }
    }
}
