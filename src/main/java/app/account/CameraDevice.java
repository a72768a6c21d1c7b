/*
 * Holds the state of one camera as loaded from the service: identity, model and type strings,
 * status, power and battery, settings JSON and view state such as zoom. parseStatus copies a
 * status JSON object into these fields. Within it, setStatus turns the status word into a numeric
 * code, and statusToText maps that code back to a localized label. Per-device values such as NVR
 * mode and list position live in SharedPreferences rather than in fields, reached through
 * CameraSettingsManager or a file named from deviceId. Several methods use
 * AccountManager.instance, so it must exist before they run.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.flags.FlagUtils;
import app.util.AppUtils;

public class CameraDevice implements Serializable
{
	public static final int NO_STATE = 0;
	
	public String deviceId;
	public String host;
	public String serverAddress;
	public String nickname;
	public String serialNumber;
	public String firmware;
	public String model = "";
	public String statusText;
	public int statusCode;
	public String stillMode;
	public String lastStill;
	public String lastThumbnail;
	public String cameraType;
	public String token;
	public String username;
	public ArrayList<String> thumbUrls;
	public ArrayList<CameraStream> streams;
	public JSONArray extras = new JSONArray();

	public boolean loaded = false;
	public boolean mainsPowered = false;
	public boolean stalePower;
	public boolean recording;
	public boolean live = false;
	public boolean motionEnabled = false;
	public boolean audioEnabled = false;
	public boolean shared = false;
	public boolean hidden = false;
	public boolean owner = false;
	public boolean subscribed = false;
	public boolean trial = false;
	public boolean hdmiEnabled = false;
	public boolean storable = false;
	public boolean dirty = false;
	public boolean selected = false;
	public float zoom = 0.0f;
	public boolean muted = false;
	public String facebookStreamId;
	/** Days with recordings, each starting "yyyy-MM-dd"; null until known. */
	public ArrayList<String> recordingDates;
	public boolean needsCalendarRefresh = false;
	
	public final List<DeviceInfo> events = new ArrayList<>();
    public JSONObject settingsJson = new JSONObject();
    public JSONObject capabilitiesJson = new JSONObject();
    public JSONObject configJson = new JSONObject();
    public JSONObject statusJson = new JSONObject();
    public JSONObject ptzJson = new JSONObject();
	
	/**
	 * -1 means no battery reading; parseStatus sets it when the battery key is missing, empty or
	 * the text "null".
	 */
	public int batteryLevel = -1;

	public int retryCount = 0;

    public String getSerialNumber()
    {
    	return this.serialNumber;
    }
    
	public boolean isLiveVideoQuality()
	{
		return CameraSettingsManager.prefsFor(this).getBoolean("LiveVideoQuality", false);
	}

	public int getNvrMode()
	{
		return CameraSettingsManager.prefsFor(this).getInt("NVRMode", 0);
	}

	/**
	 * Reads from a preferences file named deviceId + the account's id suffix + "-CameraDevice";
	 * setDevicePosition builds the same name, and both must match for a stored position to be
	 * found. Returns -1 when deviceId is null or empty or nothing is stored.
	 */
	public int getDevicePosition()
	{
		if(deviceId == null || deviceId.isEmpty())
			return -1;

		SharedPreferences prefs = PelvilorApplication.appContext.getSharedPreferences(deviceId + AccountManager.instance.getIdSuffix() + "-" + CameraDevice.class.getSimpleName(), Context.MODE_PRIVATE);
		return prefs.getInt("DevicePosition", -1);
	}

	/**
	 * Keeps the part of deviceId before the first dot, so "abc.2" gives "abc"; a null deviceId
	 * gives an empty string, never null.
	 */
	public String getDeviceBaseId()
	{
		if(deviceId != null)
			return deviceId.split("\\.")[0];
		else return "";
	}

	public boolean isShared()
	{
		return shared;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isCaModel()
	{
		return model.endsWith("-CA");
	}

	public boolean isDsModel()
	{
		return model != null && model.startsWith("DS-");
	}

	public boolean isDs7Model()
	{
		return model != null && model.startsWith("DS-7") && !isCaModel();
	}

	public boolean isLegacyIpcam()
	{
		return cameraType != null &&
			(cameraType.equals("ipcamv1") ||
			cameraType.equals("ipcam201701") ||
			cameraType.equals("ipcamONVIF"));
	}
	
	public boolean isActiveState()
	{
		return (FlagUtils.matches(4, statusCode) || FlagUtils.matches(3, statusCode));
	}

	public boolean isLoaded()
	{
		return loaded;
	}
	
	public boolean isOnvifModel()
	{
	    return cameraType != null && cameraType.toLowerCase().contains("onvif");
	}

	public boolean isHikvisionModel()
	{
	    return cameraType != null && cameraType.toLowerCase().contains("hikvision");
	}

	/**
	 * Low latency viewing plays the device's stream from its stream server, so it needs one.
	 */
	public boolean supportsLowLatency()
	{
	    return statusText != null && !statusText.isEmpty();
	}

	/**
	 * Compares against the signed-in user's id; because getDeviceBaseId never returns null, a
	 * missing deviceId gives false instead of throwing.
	 */
	public boolean isLocalDevice()
	{
		return getDeviceBaseId().equals(AccountManager.instance.userId);
	}
	
	
	public void clearEvents(ArrayList<DeviceInfo> events)
	{
	    this.events.clear();
	}
	
    /**
     * Any zoom farther than 0.01 from zero counts as zoomed in: 0.005 leaves auto refresh on,
     * while 0.5 or -0.5 turns it off. The flag belongs to the account, so the device that last
     * called setZoom decides it.
     */
    public void setZoom(float zoom)
	{
		this.zoom = zoom;
		
		// Auto refresh is disabled while zoomed in.
		if((zoom > 0.01) || (zoom < -0.01))
			AccountManager.instance.autoRefresh = false;
		else
			AccountManager.instance.autoRefresh = true;
	}

	public void setNvrMode(int mode)
	{
		CameraSettingsManager.prefsFor(this).edit().putInt("NVRMode", mode).commit();
	}

	public void setDevicePosition(int position)
	{
		if(deviceId == null || deviceId.isEmpty())
			return;

		PelvilorApplication.appContext.getSharedPreferences(deviceId + AccountManager.instance.getIdSuffix() + "-" + CameraDevice.class.getSimpleName(), Context.MODE_PRIVATE)
		.edit()
		.putInt("DevicePosition", position)
		.commit();
	}

	/**
	 * Matches the status word case-insensitively: LIVE and WAITING both give 4, BACKLOG and
	 * NOSTREAM both give 6, and null or the text NULL gives 1. A word matching no check leaves
	 * statusCode unchanged.
	 */
	public void setStatus(String statusValue)
	{
		if(statusValue != null)
		{
			if(statusValue.equalsIgnoreCase("LIVE"))
				statusCode = 4;
			
			if(statusValue.equalsIgnoreCase("STANDBY"))
				statusCode = 3;

			if(statusValue.equalsIgnoreCase("WAITING"))
				statusCode = 4;
			
			if(statusValue.equalsIgnoreCase("OFFLINE"))
				statusCode = 2;
			
			if(statusValue.equalsIgnoreCase("BACKLOG"))
				statusCode = 6;

			if(statusValue.equalsIgnoreCase("NORECORD"))
				statusCode = 5;

			if(statusValue.equalsIgnoreCase("NOSTREAM"))
	            statusCode = 6;

			if(statusValue.equalsIgnoreCase("EXCEEDED"))
				statusCode = 7;
			
			if(statusValue.equalsIgnoreCase("FULL"))
				statusCode = 8;

			if(statusValue.equalsIgnoreCase("VIEWER"))
				statusCode = 2;

			if(statusValue.equalsIgnoreCase("LOADING"))
				statusCode = 9;
			
			if(statusValue.equalsIgnoreCase("CELLULAROFF"))
				statusCode = 10;
			
			if(statusValue.equalsIgnoreCase("NOVIDEO"))
	            statusCode = 11;
			
			if(statusValue.equalsIgnoreCase("NULL"))
				statusCode = 1;
		}
		else
		{
			statusCode = 1;
		}
	}
	
	/**
	 * A hidden view becomes INVISIBLE, which keeps its layout space; otherwise visibleId goes
	 * straight to setVisibility, so the caller picks a value such as VISIBLE or GONE.
	 */
	public static void applyVisibility(boolean visible, View view, int visibleId)
	{
		if(!visible)
			view.setVisibility(View.INVISIBLE);
		else
			view.setVisibility(visibleId);
	}
	
	// helper functions
	public static String statusToText(int s)
	{
		// Starts from the unknown label, which is returned for NO_STATE, for code 1 and for any
		// code without a case. Code 6 shows the same live label as 4, so BACKLOG and NOSTREAM
		// devices read as live.
		String str = PelvilorApplication.appContext.getString(R.string.unknown);
		
		if(s == NO_STATE)
			return str;

		switch(s)
		{
			case 2:
			    str = PelvilorApplication.appContext.getString(R.string.offline);
				break;

			case 3:
				str = PelvilorApplication.appContext.getString(R.string.standby);
				break;

			case 4:
				str = PelvilorApplication.appContext.getString(R.string.live);			
				break;

			case 5:
				str = PelvilorApplication.appContext.getString(R.string.paused);
				break;
				
			case 6:
				str = PelvilorApplication.appContext.getString(R.string.live);
				break;
				
			case 7:
				str = PelvilorApplication.appContext.getString(R.string.usage_exceeded);
				break;
				
			case 8:
				str = PelvilorApplication.appContext.getString(R.string.disk_full);
				break;
				
			case 9:
				str = PelvilorApplication.appContext.getString(R.string.loading___);
				break;
				
			case 10:
				str = PelvilorApplication.appContext.getString(R.string.cellular_disabled);
				break;	
			
			case 11:
				str = PelvilorApplication.appContext.getString(R.string.no_video);
				break;
		}
		return str;
	}

	/**
	 * Each field is read in its own try block, so a malformed value skips only that field and the
	 * rest still update. Missing keys leave most fields untouched, but batteryLevel falls back to
	 * -1, and stillMode, lastStill and live reset to empty or false.
	 */
	public static void parseStatus(JSONObject obj, CameraDevice cam)
	{
		try
		{
			if(obj.has("lastthumb"))
			    cam.lastThumbnail = obj.getString("lastthumb");
		}
		catch(JSONException e1)
		{
			e1.getMessage();
		}
		
		try
		{
			if(obj.has("status"))
			    cam.setStatus(obj.getString("status"));
		}
		catch(JSONException e1)
		{
			e1.getMessage();
		}
		
		try
		{
			if(obj.has("power"))
			{
				// Only the exact string "mains" sets mainsPowered; any other value, including a
				// number, clears it.
				if("mains".equals(obj.get("power")))
				{
					cam.mainsPowered = true;
				}
				else
				{
					cam.mainsPowered = false;
				}
			}
		}
		catch(JSONException e1)
		{
			e1.getMessage();
		}
		
        try
        {
            if(obj.has("battery"))
            {
                String str = obj.getString("battery");
                if(str != null && !str.isEmpty() && !"null".equals(str))
                {
                    cam.batteryLevel = Integer.parseInt(str);
                }
                else cam.batteryLevel = -1;
            }
            else cam.batteryLevel = -1;
        }
        catch (JSONException e)
        {
        }

		
		try
		{
			if(obj.has("stalepower"))
			{
				// A stalepower of 1 sets the flag and other integers clear it; a value that can't
				// be read as an int throws and leaves the flag unchanged.
				if(obj.getInt("stalepower") == 1)
				{
					cam.stalePower = true;
				}
				else
				{
					cam.stalePower = false;
				}
			}
		}
		catch(JSONException e1)
		{
			e1.getMessage();
		}

		try
		{
			cam.stillMode = obj.has("stillmode") ? obj.getString("stillmode") : "";
			cam.lastStill = obj.has("laststill") ? obj.getString("laststill") : "";
			cam.live = obj.has("live") ? obj.getBoolean("live") : false;
			if(obj.has("facebookStreamId"))
				cam.facebookStreamId = obj.getString("facebookStreamId");
		}
		catch(JSONException e1)
		{
			e1.getMessage();
		}
	}
	
	/**
	 * Sends motionthumbscommand with the device's serverAddress and deviceId from doInBackground,
	 * off the UI thread. As a non-static inner class it also keeps a reference to the CameraDevice
	 * that created it.
	 */
	public class MotionThumbsTask extends AsyncTask<String, Void, Void>
	{
		public CameraDevice device;
		
		public MotionThumbsTask(CameraDevice dev)
		{
			device = dev;
		}
		
        @Override
        public Void doInBackground(String... stuff)
        {
           AppUtils.sendCameraTaskCommand(device.serverAddress, device.deviceId, "motionthumbscommand");
            return null;
        }
	}
}
