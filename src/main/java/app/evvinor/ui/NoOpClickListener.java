/*
 * Shared click listener whose onClick has no effect. It is created once in a static block and used
 * for the learn-more link.
 */
package app.evvinor.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE;

    @Override
    public final void onClick(View view) {
        int n = CompatibleCamerasFragment.NO_FLAGS;
    }

    static {
        INSTANCE = new NoOpClickListener();
    }
}
