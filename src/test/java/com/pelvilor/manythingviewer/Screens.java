package com.pelvilor.manythingviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** The screen that the intent opens, which must be the one given, started as the app starts it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertOpened(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void assertOpened(Class<? extends Activity> expected, Intent next) {
        assertNotNull("no screen opened", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** Lays the list out on a phone-sized screen, once its adapter's work on the main looper has run. */
    static void layOut(View list) {
        ShadowLooper.idleMainLooper();
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Lays the list out on a phone-sized screen and gives its row at the position. */
    static View row(RecyclerView list, int position) {
        layOut(list);
        return list.getChildAt(position);
    }

    /** Taps the list's row at the position with a finger's down and up, as its item touch listeners take taps. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Ends the session checks that the screens left open by a test still run, as each screen's onPause ends its own:
     * else they log in again, with whatever account the next test sets, and reset the app when that fails.
     */
    static void stopSessionChecks() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ActivityPelvilorActivity.SessionMonitor) thread.interrupt();
        }
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return true;
    }

    /** Taps the row of a menu list with the title (R.string), as a person does; returns the screen it opens. */
    static Intent tapRow(Activity screen, ListView list, int title) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (screen.getString(title).equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                row.performClick();
                return nextScreen(screen, 5000);
            }
        }
        throw new AssertionError("no row " + screen.getString(title));
    }

    /** The access point's BSSID that onWifi joins. */
    static final String BSSID = "02:1a:11:f0:00:01";

    /** The phone is on Wi-Fi (joined to the access point BSSID, 192.168.1.20/24 by DHCP), as the install and tools screens ask. */
    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(BSSID);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401a8c0;
        dhcp.gateway = 0x0101a8c0;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}
