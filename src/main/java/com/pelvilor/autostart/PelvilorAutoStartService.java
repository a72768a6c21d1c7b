/*
 * Runs a background thread that, about every five seconds, looks for a running process named after
 * the package. If none is found and the auto_start preference is on, it relaunches
 * ActivityMainActivity, with a backoff between launches. onStartCommand creates the thread.
 * onDestroy and later start commands stop it by clearing its volatile running flag, which the loop
 * reads once per pass. lastRestartTime and restartDelayMs live on the service, so the backoff
 * state carries over from one watchdog thread to the next.
 */
package com.pelvilor.autostart;

import app.account.CameraSettingsManager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;

import java.util.List;

public class PelvilorAutoStartService extends Service {
    public static final int defaultCode;
    /**
     * Starts at 0, so the first check always sees a very large gap and may restart at once.
     */
    public long lastRestartTime;
    public AutoStartWatchdog watchdog;
    public int checkIntervalMs = 5000;
    /**
     * Current wait between restarts; it starts at 5000 ms and grows by doubling.
     */
    public int restartDelayMs = 5000;

    static {
        defaultCode = 0;
    }

    @Override // android.app.Service
    public void onCreate() {
    }

    @Override // android.app.Service
    public void onDestroy() {
        if (this.watchdog != null) {
            // The thread stops at its next loop test, after its current sleep ends.
            this.watchdog.running = false;
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command stops any earlier watchdog and starts another; onDestroy clears
        // running on the one last assigned here.
        if (this.watchdog != null) {
            this.watchdog.running = false;
        }
        this.watchdog = new AutoStartWatchdog();
        this.watchdog.start();
        return 1;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class AutoStartWatchdog extends Thread {
        public volatile boolean running;

        private AutoStartWatchdog() {
            this.running = true;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            while (this.running) {
                // The list is fetched again on each pass, so the check reflects the processes
                // running at that moment.
                ActivityManager m = (ActivityManager) PelvilorAutoStartService.this.getSystemService("activity");
                List<ActivityManager.RunningAppProcessInfo> procList = m.getRunningAppProcesses();
                int i = 0;
                boolean myProcessRunning = false;
                while (true) {
                    if (i >= procList.size()) {
                        break;
                    } else if (procList.get(i).processName.equals(PelvilorAutoStartService.this.getApplicationContext().getPackageName())) {
                        myProcessRunning = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!myProcessRunning) {
                    boolean isOn = CameraSettingsManager.multiProcessPrefs().getBoolean("auto_start", false);
                    if (isOn) {
                        boolean canRestart = false;
                        // Back off between restarts: the delay doubles up to a limit and resets after a long quiet period
                        long timeSinceLastRestart = System.currentTimeMillis() - PelvilorAutoStartService.this.lastRestartTime;
                        // If the gap is at least twice the current delay, the delay drops back to
                        // 5000 ms before the restart test. Example: with the delay at 40000 and
                        // 90000 ms since the last restart, it resets to 5000, restarts, and
                        // becomes 10000.
                        if (timeSinceLastRestart >= PelvilorAutoStartService.this.restartDelayMs * 2) {
                            PelvilorAutoStartService.this.restartDelayMs = 5000;
                        }
                        // The delay doubles after each restart only while below 300000, so the
                        // sequence is 5000, 10000, 20000 and so on up to 160000, then 320000. From
                        // there it stays until a reset.
                        if (timeSinceLastRestart >= PelvilorAutoStartService.this.restartDelayMs) {
                            canRestart = true;
                            PelvilorAutoStartService.this.restartDelayMs = PelvilorAutoStartService.this.restartDelayMs < 300000 ? PelvilorAutoStartService.this.restartDelayMs + PelvilorAutoStartService.this.restartDelayMs : PelvilorAutoStartService.this.restartDelayMs;
                        }
                        if (canRestart) {
                            Intent restartIntent = new Intent(PelvilorAutoStartService.this.getApplicationContext(), ActivityMainActivity.class);
                            restartIntent.addFlags(268468224);
                            restartIntent.putExtra("PelvilorAutoStartService", "auto_restart_in_progress");
                            // The preference and the intent extra are both set before
                            // startActivity, and commit is synchronous, so the flag is stored
                            // before the activity is launched.
                            SharedPreferences.Editor edit = CameraSettingsManager.multiProcessPrefs().edit();
                            edit.putBoolean("auto_restart_in_progress", true);
                            edit.commit();
                            PelvilorAutoStartService.this.getApplicationContext().startActivity(restartIntent);
                            // The time is taken after the launch, so the next backoff gap is
                            // measured from here.
                            PelvilorAutoStartService.this.lastRestartTime = System.currentTimeMillis();
                        }
                    }
                }
                try {
                    // A sleep interrupted early is only printed; the loop goes on, and only the
                    // running flag ends it.
                    Thread.sleep(PelvilorAutoStartService.this.checkIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
