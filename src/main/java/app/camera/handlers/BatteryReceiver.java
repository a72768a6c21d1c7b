package app.camera.handlers;

import app.stream.LoginSession;
import app.util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public class BatteryReceiver extends BroadcastReceiver {
	public final ActivityCamera camera;

	/**
	 * Constructor.
	 */
	public BatteryReceiver(ActivityCamera camera) {
		this.camera = camera;
	}

	/**
	 * Receive method for battery broadcasts. Updates the status of battery-related events.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 	{
		// The extra defaults to -1 when missing. That is nonzero, so it is treated as mains below.
		ActivityCamera.pluggedState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// The level defaults to 0 when missing, which maps to "none" below.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		ActivityCamera.batteryPercent = level;
		int batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

		// 0 means running on battery. Any other plug value, including -1, counts as mains.
		if (ActivityCamera.pluggedState == 0) {
			LoginSession.instance.state = "unplugged";
			// The power event is queued only when the state changes from the last one recorded.
			if (!ActivityCamera.lastPowerState.equals("unplugged")) {
				camera.getEventTracker().queueEvent(camera.getEventTracker().eventBuilder.newValueEvent("power", "unplugged"), true);
				ActivityCamera.lastPowerState = LoginSession.instance.state;
			}
		}
		else {
			LoginSession.instance.state = "mains";
			if (!ActivityCamera.lastPowerState.equals("mains")) {
				camera.getEventTracker().queueEvent(camera.getEventTracker().eventBuilder.newValueEvent("power", "mains"), true);
				ActivityCamera.lastPowerState = LoginSession.instance.state;
			}
		}

		// Assumes a 0–100 scale: a level of 42 gives 0.42.
		LoginSession.instance.lastSeen = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / 100d;

		// Low at 25 or below, and only while unplugged.
		if (ActivityCamera.batteryPercent <= 25 && ActivityCamera.pluggedState == 0) {
			camera.batteryLow = true;
		} else {
			camera.batteryLow = false;
		}


		// Build a human-readable string representation of the battery level.
		String batteryLevelString = "none";

		// Bands: 0 or less is "none", 1–5 is "critical", 6–25 is "low", above 25 is "ok".
		if (ActivityCamera.batteryPercent > 0) {
			if (ActivityCamera.batteryPercent > 5) {
				if (ActivityCamera.batteryPercent > 25) {
					batteryLevelString = "ok";
				}
				else {
					batteryLevelString = "low";
				}
			}
			else {
				batteryLevelString = "critical";
			}
		}

		// Report an overheating battery
		if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			// Only write the event at most every 15 minutes
			if (AppUtils.hasElapsed(900000L, ActivityCamera.lastOverheatTime)) {
				camera.getEventTracker().queueEvent(camera.getEventTracker().eventBuilder.newValueEvent("battery", "battery_overheating"), false);
				ActivityCamera.lastOverheatTime = System.currentTimeMillis();
			}
		}

		// Log a battery entry if the battery state changed
		if (!ActivityCamera.lastBatteryState.equals(batteryLevelString)) {
			camera.getEventTracker().queueEvent(camera.getEventTracker().eventBuilder.newValueEvent("battery", batteryLevelString), false);
			ActivityCamera.lastBatteryState = batteryLevelString;
		}

		// Session metadata is rewritten only when the level or plug state differs from the last
		// write.
		if(ActivityCamera.batteryPercent != ActivityCamera.lastBatteryLevel || ActivityCamera.lastPluggedState != ActivityCamera.pluggedState) {
			ActivityCamera.lastBatteryLevel = ActivityCamera.batteryPercent;
			ActivityCamera.lastPluggedState = ActivityCamera.pluggedState;
			// Update the event tracker session metadata with the new battery level and power state
			camera.getEventTracker().writeSessionMetadata();
		}
	}
}
