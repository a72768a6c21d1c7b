/*
 * A continuous-mode listener. Kind 0 is used for the stop button and kind 1 for the left button.
 * Both kinds reset the icons before sending their command.
 */
package app.ptz;

import android.view.View;

public final class PtzStopClickListener implements View.OnClickListener
{
    // 0 stops the movement, anything else starts moving left
    public final int kind;
    public final PtzControlsView controls;
    public final PtzCommands commands;

    /**
     * bindListeners passes 0 for the stop button and 1 for the left button.
     */
    public PtzStopClickListener(PtzControlsView controls, PtzCommands commands, int kind) {
        this.kind = kind;
        this.controls = controls;
        this.commands = commands;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                PtzControlsView stopControls = this.controls;
                PtzCommands stopCommands = this.commands;
                stopControls.resetIcons();
                stopCommands.stop();
                break;
            default:
                PtzControlsView leftControls = this.controls;
                PtzCommands leftCommands = this.commands;
                leftControls.resetIcons();
                leftCommands.startLeft();
        }

    }
}
