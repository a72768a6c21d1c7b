/*
 * A click listener that handles several unrelated clicks, chosen by kind. Kind 0 resets the PTZ
 * icons and starts moving right, kind 1 does the same and starts zooming out, and any other kind
 * opens the info for a device.
 */
package app.ptz;

import android.view.View;

import app.device.CameraDevice;
import app.device.setup.DeviceViewHolder;

public final class PtzMoveClickListener implements View.OnClickListener
{
    // selects which of the actions below this listener performs
    public final int kind;
    /**
     * Typed Object because what it holds depends on kind; a kind that does not match the objects
     * given fails with a ClassCastException on click.
     */
    public final Object source;
    public final Object target;

    public PtzMoveClickListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                ((PtzControlsView)this.source).resetIcons();
                ((PtzCommands)this.target).startRight();
                break;
            case 1:
                ((PtzControlsView)this.source).resetIcons();
                ((PtzCommands)this.target).startZoomOut();
                break;
            default:
                ((DeviceViewHolder)this.source).actionListener.onInfoClick((CameraDevice)this.target);
                break;
        }

    }
}
