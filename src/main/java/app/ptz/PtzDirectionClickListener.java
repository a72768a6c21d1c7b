/*
 * A step-mode click listener that sends a single move-left or move-right command. bindListeners
 * builds it with kind 0 for the left button and kind 1 for the right.
 */
package app.ptz;

import android.view.View;

public final class PtzDirectionClickListener implements View.OnClickListener {
   // 0 moves left, anything else moves right
   public final int kind;
   public final PtzCommands commands;

   /**
    * The argument order is commands first, then kind.
    */
   public PtzDirectionClickListener(PtzCommands commands, int kind) {
      this.kind = kind;
      this.commands = commands;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.commands.moveLeft();
         break;
      default:
         this.commands.moveRight();
         break;
      }

   }
}
