/*
 * Base activity that sends the app back to the launch screen while launchState is still 0 and runs
 * a session monitor thread while the activity is resumed. The thread wakes about once a second.
 * When at least 30 seconds have passed since the last successful check and the token is invalid or
 * a login is pending, it retries login. On success it records the time, resets the backoff, stops
 * streams and calls onSessionChecked. On failure it waits with a doubling delay and reports a
 * server error, and onPause stops it by clearing the flag and interrupting it.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.stream.LoginSession;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;

import java.util.Objects;

public class ActivityPelvilorActivity extends BaseCameraActivity {
    public class SessionMonitor extends Thread {
        @Override
        public void run() {
            while (monitoring) {
                try {
                    if (System.currentTimeMillis() >= lastCheckTime + 30000L) {
                        if (isSessionExpired(ActivityPelvilorActivity.this) || loginPending) {
                            isSessionExpired(ActivityPelvilorActivity.this);
                            // The login call depends on cloudMode: LoginSession.tryLogin when it
                            // is true, AccountManager.login otherwise. loginPending is set
                            // whenever that call returns false.
                            loginPending = !(cloudMode ? LoginSession.instance.tryLogin() : AccountManager.instance.login());
                            if (!loginPending && !isSessionExpired(ActivityPelvilorActivity.this)) {
                                lastCheckTime = System.currentTimeMillis();
                                retryDelayMs = 1000;
                                stopStreams();
                                onSessionChecked();
                            }
                            else {
                                // Back off, doubling the delay up to two minutes
                                Thread.sleep(retryDelayMs);
                                // The delay grows 1 s, 2 s and so on up to 64 s, then 128 s, and
                                // stays there, because doubling stops once it is at least 120000
                                // ms.
                                if (retryDelayMs < 2 * 60000) {
                                    retryDelayMs *= 2;
                                }
                                AppUtils.handleServerError(ActivityPelvilorActivity.this);
                            }
                        }
                    }

                    Thread.sleep(1000);

                } catch (InterruptedException ex) {
                    // The flag is cleared only when the interrupted thread is still the current
                    // monitor, so a late interrupt to an old thread cannot stop a newer one
                    // started by onResume.
                    if (sessionMonitor == this) {
                        monitoring = false;
                    }
                    ex.getMessage();
                    break;
                }
            }
        }
    }

    // 0 until the launch screen has run
    public static int launchState = 0;

    public static boolean cloudMode = false;

    public SessionMonitor sessionMonitor;
    public boolean monitoring = false;
    public boolean loginPending = false;
    /**
     * Starts 30 seconds in the past so that the first pass of the monitor checks the session at
     * once.
     */
    public long lastCheckTime = System.currentTimeMillis() - 30000L;
    public int retryDelayMs = 1000;

    @Override
    public void onResume() {
        super.onResume();
        if (launchState == 0) {
            // Clearing the task and finishing this activity make the launch screen the only one
            // left in the task.
            Intent i = new Intent(this, ActivityMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        // A new thread is started only when no monitor is flagged as running, so resuming
        // repeatedly does not stack threads.
        if (!monitoring) {
            sessionMonitor = new SessionMonitor();
            monitoring = true;
            sessionMonitor.start();
        }
    }

    @Override
    synchronized public void onDestroy() {
        super.onDestroy();
        if (!monitoring) {
            monitoring = false;
            sessionMonitor.interrupt();
        }
    }

    @Override
    synchronized public void onPause() {
        super.onPause();
        // Needs sessionMonitor to have been created by onResume before this runs.
        monitoring = false;
        sessionMonitor.interrupt();
    }

    /**
     * Called on the monitor thread, not the main thread, after a successful login and a stream
     * stop.
     */
    public void onSessionChecked() {
        // Hook for subclasses
    }

    /**
     * The activity argument is only checked for null; the result depends solely on
     * AccountManager's token validity.
     */
    public static boolean isSessionExpired(ActivityPelvilorActivity activity) {
        Objects.requireNonNull(activity);
        return !AccountManager.instance.isTokenValid();
    }
}
