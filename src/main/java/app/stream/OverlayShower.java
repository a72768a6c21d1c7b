package app.stream;

import android.view.View;
import android.view.WindowManager;

/**
 * Changes the window and views, so it must run on the UI thread. Tapping the overlay restores
 * brightness.
 */
public class OverlayShower implements Runnable {
    public final ScreenBrightnessController owner;
    public final WindowManager.LayoutParams params;

    public OverlayShower(ScreenBrightnessController owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.activity.getWindow().setAttributes(params);
        owner.overlay.setVisibility(View.VISIBLE);

        owner.overlay.setOnClickListener(null);
        owner.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                owner.resetBrightness();
            }
        });
    }
}
