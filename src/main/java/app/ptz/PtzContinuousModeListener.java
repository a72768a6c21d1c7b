/*
 * Reacts to the continuous-mode switch. It stops any movement under way, stores the new mode in
 * the controls and their preferences, then rebinds every button for that mode.
 */
package app.ptz;

import android.widget.CompoundButton;

public final class PtzContinuousModeListener implements CompoundButton.OnCheckedChangeListener
{
    public final PtzControlsView controls;
    public final PtzCommands commands;

    public PtzContinuousModeListener(PtzControlsView controls, PtzCommands commands) {
        this.controls = controls;
        this.commands = commands;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        PtzControlsView controls = this.controls;
        PtzCommands commands = this.commands;
        // Stops before rebinding, so a movement started in continuous mode is ended while its stop
        // button still exists.
        if(commands.isMoving()) {
            commands.stop();
        }

        if(checked) {
            controls.mode = 1;
            // commit writes the preference synchronously, before the rebind.
            controls.preferences.edit().putBoolean("ContinuousModeState", true).commit();
        } else {
            controls.mode = 0;
            controls.preferences.edit().putBoolean("ContinuousModeState", false).commit();
        }

        // Must come after mode is set, since bindListeners branches on it.
        controls.bindListeners(commands);
    }
}
