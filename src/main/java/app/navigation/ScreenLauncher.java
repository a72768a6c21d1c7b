package app.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen from the one given, through its startActivity.
 */
public class ScreenLauncher {

    public static void open(Activity from, Class<? extends Activity> screen) {
        from.startActivity(new Intent(from, screen));
    }
}
