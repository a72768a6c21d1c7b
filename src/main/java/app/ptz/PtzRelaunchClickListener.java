/*
 * A continuous-mode listener for the zoom-in button. Each click resets the icons and then starts
 * zooming in.
 */
package app.ptz;

import android.view.View;

public final class PtzRelaunchClickListener implements View.OnClickListener
{
    public final PtzControlsView controls;
    public final PtzCommands commands;

    public PtzRelaunchClickListener(PtzControlsView controls, PtzCommands commands) {
        this.controls = controls;
        this.commands = commands;
    }

    @Override
    public final void onClick(View view) {
        PtzControlsView controls = this.controls;
        PtzCommands commands = this.commands;
        controls.resetIcons();
        commands.startZoomIn();
    }
}
