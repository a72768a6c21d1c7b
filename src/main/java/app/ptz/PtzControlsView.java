/*
 * Holds the camera's pan, tilt and zoom buttons and switches their listeners and looks between
 * step mode (mode 0) and continuous mode (mode 1). bindListeners attaches listeners that call a
 * PtzCommands. PtzPresenter calls back into disableButton, activateNamed and resetIcons through
 * the ErrorListener it holds. Buttons are looked up by the same action strings the presenter
 * sends, such as "ptz_up" or "ptzstart_in", through findButton. The preferences file stores the
 * continuous-mode flag written by PtzContinuousModeListener.
 */
package app.ptz;

import app.alertrules.RowClickListener;
import app.ui.BaseCameraActivity;
import app.ui.ClickDispatcher;
import app.ui.DrmFactory;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class PtzControlsView implements ErrorListener
{
	public Switch continuousSwitch;
	public BaseCameraActivity host;
	public View rootView;
	public SharedPreferences preferences;
	public View downButton;
	public View leftButton;
	public View rightButton;
	public View stopButton;
	public View zoomInButton;
	public View zoomOutButton;
	public View upButton;
	/**
	 * 0 is step mode and 1 is continuous mode; bindListeners changes nothing for any other value.
	 */
	public int mode = 0;

	public PtzControlsView(Activity activity, View rootView)
	{
		this.rootView = rootView;
		upButton = rootView.findViewById(R.id.ptzup);
		downButton = rootView.findViewById(R.id.ptzdown);
		leftButton = rootView.findViewById(R.id.ptzleft);
		rightButton = rootView.findViewById(R.id.ptzright);
		stopButton = rootView.findViewById(R.id.ptzstop);
		zoomInButton = rootView.findViewById(R.id.ptzZoomIn);
		zoomOutButton = rootView.findViewById(R.id.ptzZoomOut);
		continuousSwitch = (Switch) rootView.findViewById(R.id.ptzmodeswitch);
		// Private preferences of this activity (mode 0).
		preferences = activity.getPreferences(0);
		// The activity must be a BaseCameraActivity, or this cast throws.
		host = (BaseCameraActivity) activity;
		TextView ptzTextView = (TextView) DrmFactory.setFontAndFind(1, (TextView) rootView.findViewById(R.id.ptzmode), rootView, R.id.zoomText);
		View controller = DrmFactory.setFontAndFind(1, ptzTextView, rootView, R.id.ptzController);
		// Setting a listener makes the panel clickable, so taps on its empty area stop there
		// instead of reaching views behind it.
		controller.setOnClickListener(NoOpClickListener.INSTANCE);
	}

	public void resetIcons()
	{
		// Each view is reached twice, through its "ptz_" and its "ptzstart_" name. The stop button
		// is not in the list and keeps its state.
		activateButton(findButton("ptz_up"));
		activateButton(findButton("ptz_left"));
		activateButton(findButton("ptz_right"));
		activateButton(findButton("ptz_down"));
		activateButton(findButton("ptz_in"));
		activateButton(findButton("ptz_out"));

		activateButton(findButton("ptzstart_up"));
		activateButton(findButton("ptzstart_left"));
		activateButton(findButton("ptzstart_right"));
		activateButton(findButton("ptzstart_down"));
		activateButton(findButton("ptzstart_in"));
		activateButton(findButton("ptzstart_out"));
	}

	/**
	 * Undoes disableButton: full opacity, clickable again and the normal icon back. A null button
	 * is ignored.
	 */
	public final void activateButton(View button)
	{
		if(button != null)
		{
			button.setAlpha(1f);
			button.setClickable(true);
		}
		// The stop button is left out of the image swap, so it need not be an ImageView.
		if(button != null && button.getId() != R.id.ptzstop)
		{
			((ImageView)button).setImageResource(
					button.getId() == R.id.ptzup ? R.drawable.ptz_arrow_up :
							button.getId() == R.id.ptzdown ? R.drawable.ptz_arrow_down :
									button.getId() == R.id.ptzleft ? R.drawable.ptz_arrow_left :
											button.getId() == R.id.ptzright ? R.drawable.ptz_arrow_right :
													button.getId() == R.id.ptzZoomIn ? R.drawable.ptz_zoom_in :
															button.getId() == R.id.ptzZoomOut ? R.drawable.ptz_zoom_out : button.getId());
		}
	}

	/**
	 * Both the step name and the "ptzstart_" name map to the same view. Only "ptz_stop" reaches
	 * the stop button, and an unknown name gives null.
	 */
	public final View findButton(String buttonName)
	{
		if(buttonName.equals("ptz_up"))
		{
			return upButton;
		}
		if(buttonName.equals("ptzstart_up"))
		{
			return upButton;
		}
		if(buttonName.equals("ptz_down"))
		{
			return downButton;
		}
		if(buttonName.equals("ptzstart_down"))
		{
			return downButton;
		}
		if(buttonName.equals("ptz_left"))
		{
			return leftButton;
		}
		if(buttonName.equals("ptzstart_left"))
		{
			return leftButton;
		}
		if(buttonName.equals("ptz_right"))
		{
			return rightButton;
		}
		if(buttonName.equals("ptzstart_right"))
		{
			return rightButton;
		}
		if(buttonName.equals("ptz_in"))
		{
			return zoomInButton;
		}
		if(buttonName.equals("ptzstart_in"))
		{
			return zoomInButton;
		}
		if(buttonName.equals("ptz_out"))
		{
			return zoomOutButton;
		}
		if(buttonName.equals("ptzstart_out"))
		{
			return zoomOutButton;
		}
		if(buttonName.equals("ptz_stop"))
		{
			return stopButton;
		}
		return null;
	}

	public void disableButton(String buttonName)
	{
		View button = findButton(buttonName);
		if(button != null)
		{
			// Dims to 20% opacity and blocks clicks; the matching icon switches to its shaded
			// version.
			button.setAlpha(0.2f);
			button.setClickable(false);
			if(button.getId() != R.id.ptzstop)
			{
				((ImageView) button).setImageResource(
						button.getId() == R.id.ptzup ? R.drawable.ptz_arrow_up_shaded :
								button.getId() == R.id.ptzdown ? R.drawable.ptz_arrow_down_shaded :
										button.getId() == R.id.ptzleft ? R.drawable.ptz_arrow_left_shaded :
												button.getId() == R.id.ptzright ? R.drawable.ptz_arrow_right_shaded :
														button.getId() == R.id.ptzZoomIn ? R.drawable.ptz_zoom_in_shaded :
																button.getId() == R.id.ptzZoomOut ? R.drawable.ptz_zoom_out_shaded : button.getId());
			}
		}
	}

	public void activateNamed(boolean enable, String action)
	{
		// Whatever the flag, the named button is restored through activateButton.
		View button = findButton(action);
		activateButton(button);
	}

	public final void bindListeners(PtzCommands presenter)
	{
		// Normal Mode
		if(mode == 0)
		{
			// Step mode: kind 1 of PtzZoomClickListener calls moveUp, and kind 0 below calls
			// zoomOut.
			upButton.setOnClickListener(new PtzZoomClickListener(presenter, 1));
			downButton.setOnClickListener(new RowClickListener(presenter, 11));
			leftButton.setOnClickListener(new PtzDirectionClickListener(presenter, 0));
			rightButton.setOnClickListener(new PtzDirectionClickListener(presenter, 1));
			zoomInButton.setOnClickListener(new ClickDispatcher(presenter, 8));
			zoomOutButton.setOnClickListener(new PtzZoomClickListener(presenter, 0));
			// Step mode has no stop button, so its listener is removed and it is hidden.
			stopButton.setOnClickListener(null);
			stopButton.setVisibility(View.GONE);
		}
		// Continuous Mode
		else if(mode == 1)
		{
			// Continuous mode: each listener resets the icons and then sends a start command. The
			// stop button is shown and calls stop.
			upButton.setOnClickListener(new PtzStartClickListener(this, presenter, 0));
			downButton.setOnClickListener(new PtzStartClickListener(this, presenter, 1));
			leftButton.setOnClickListener(new PtzStopClickListener(this, presenter, 1));
			rightButton.setOnClickListener(new PtzMoveClickListener(this, presenter, 0));
			zoomInButton.setOnClickListener(new PtzRelaunchClickListener(this, presenter));
			zoomOutButton.setOnClickListener(new PtzMoveClickListener(this, presenter, 1));
			stopButton.setOnClickListener(new PtzStopClickListener(this, presenter, 0));
			stopButton.setVisibility(View.VISIBLE);
		}
	}
}
