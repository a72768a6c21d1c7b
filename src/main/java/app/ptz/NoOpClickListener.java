/*
 * A shared click listener whose click does nothing. PtzControlsView puts it on the controller
 * panel.
 */
package app.ptz;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   @Override
   public final void onClick(View view) {
   }
}
