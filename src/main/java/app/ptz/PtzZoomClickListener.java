/*
 * A step-mode listener. bindListeners builds it with kind 0 for the zoom-out button and kind 1 for
 * the up button.
 */
package app.ptz;

import android.view.View;

public final class PtzZoomClickListener implements View.OnClickListener {
   // 0 zooms out, anything else moves up
   public final int kind;
   public final PtzCommands commands;

   /**
    * The argument order is commands first, then kind.
    */
   public PtzZoomClickListener(PtzCommands commands, int kind) {
      this.kind = kind;
      this.commands = commands;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.commands.zoomOut();
         break;
      default:
         this.commands.moveUp();
         break;
      }

   }
}
