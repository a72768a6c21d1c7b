package hikvision.setup;

import app.stream.MetadataUploader;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the NTP mode response, then sets the NTP server list.
 */
public class TimeSetupCallback implements ResponseHandler {
	public final String requestBody;
	public final RecorderSetup setup;
	public final String timestamp;
	public final String timeZone;

	public TimeSetupCallback(RecorderSetup recorder, String timestamp, String timeZone, String requestBody) {
		this.setup = recorder;
		this.timestamp = timestamp;
		this.timeZone = timeZone;
		this.requestBody = requestBody;
	}

	@Override
	public void onResponse(String response) {
	   	int defaultValue = RecorderSetup.DEFAULT_VALUE;
	    // A failure is only reported as an event; the server list is still sent.
	    if (!this.setup.isOkResponse(response)) {
	        String error = String.format("[IPC][%s] setTime /ISAPI/System/time failed. currentTime: %s, timeZoneString: %s", Integer.valueOf(this.setup.sessionId), this.timestamp, this.timeZone);

	    	JSONObject report = new JSONObject();
	        try {
	            report.put("error", error);
	            report.put("request", this.requestBody);
	            report.put("response", response);
	        } catch (JSONException e) {
	        }
	        MetadataUploader metadataUploader = MetadataUploader.instance;
	        metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("recorder_setup_error", report), true);
	    }
	    RecorderSetup recorder = this.setup;
	    recorder.setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.enabling_ntp));
	    recorder.setProgress(0.26f);
	    HashMap<String, String> headers = new HashMap<>();
	    // The length is the fixed 255, not derived from the body as in the other time requests, so
	    // editing the XML below does not change it.
	    headers.put("Content-Length", Integer.toString(255));
	    headers.put("Content-Type", "application/xml");
	    // One server, pool.ntp.org on port 123; InputChannelListener handles the reply.
	    recorder.client.sendWithBody("PUT", "/ISAPI/System/time/ntpServers", headers, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NTPServerList><NTPServer><id>1</id><addressingFormatType>hostname</addressingFormatType><hostName>pool.ntp.org</hostName><portNo>123</portNo><synchronizeInterval>1440</synchronizeInterval></NTPServer></NTPServerList>", new InputChannelListener(recorder));
	}
}
