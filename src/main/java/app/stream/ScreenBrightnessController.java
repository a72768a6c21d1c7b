package app.stream;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.majorkernelpanic.streaming.gl.SurfaceView;

public class ScreenBrightnessController {
    public final LinearLayout overlay;
    public final Activity activity;
    public final SurfaceView preview;
    public long idleTimeout;
    public long lastActivityTime;

    public ScreenBrightnessController(LinearLayout overlay, Activity activity, SurfaceView preview) {
        this.overlay = overlay;
        this.activity = activity;
        this.preview = preview;
        // The idle clock starts when the controller is made.
        this.lastActivityTime = System.currentTimeMillis();
    }

    public void resetBrightness() {
        this.lastActivityTime = System.currentTimeMillis();

        WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        // If the setting is missing this is negative. A negative value leaves the window at the user's
        // preferred brightness.
        params.screenBrightness = Settings.System.getInt(this.activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1) / 255f;

        final WindowManager.LayoutParams params2 = params;

        // The window and view changes are posted to the UI thread, so this method may be called
        // from any thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setAttributes(params2);
                overlay.setVisibility(View.GONE);
            }
        });
    }
}
