package hikvision.setup;

import app.login.LoginCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Collects device info, then asks the same client for admin access protocols so the HTTP and RTSP
 * ports can be added before success is reported; any failure goes through reportAuthResult.
 */
public class DeviceInfoCallback2 implements ResponseHandler {
	public final LoginCallback callback;
	public final HikCameraSetup recorder;

	public DeviceInfoCallback2(HikCameraSetup cameraSetup, LoginCallback authCallback) {
		recorder = cameraSetup;
		callback = authCallback;
	}

	@Override
	public void onResponse(String response) {
		boolean verbose = HikCameraSetup.verbose;
		if (HikCameraSetup.isSuccessResponse(recorder, response)) {
			DigestHttpClient.HttpResponse parsed = DigestHttpClient.parseResponse(response);
			final JSONObject info = new JSONObject();
			try {
				JSONObject deviceInfo = XML.toJSONObject(parsed.body).getJSONObject("DeviceInfo");
				info.put("manufacturer", "HIKVISION");
				info.put("serial", deviceInfo.optString("serialNumber"));
				info.put("model", deviceInfo.optString("model"));
				info.put("firmware_version", deviceInfo.optString("firmwareVersion"));
				info.put("device_type", deviceInfo.optString("deviceType"));
				// The info object is completed inside this nested callback, so onResult fires only
				// after both requests.
				recorder.httpClient.sendWithBody("GET", "/ISAPI/Security/adminAccesses", null, null, new ResponseHandler() {
					@Override
					public void onResponse(String body) {
						boolean verboseAccess = HikCameraSetup.verbose;
						if (HikCameraSetup.isSuccessResponse(recorder, body)) {
							DigestHttpClient.HttpResponse accessResponse = DigestHttpClient.parseResponse(body);
							try {
								JSONArray protocols = new JSONArray();
								JSONObject protocolList = XML.toJSONObject(accessResponse.body).getJSONObject("AdminAccessProtocolList");
                                // A single protocol comes as an object, several as an array
                                try {
                                    protocols.put(protocolList.getJSONObject("AdminAccessProtocol"));
                                } catch (Exception e) {
                                    try {
                                        boolean verboseSingle = HikCameraSetup.verbose;
                                        protocols = protocolList.getJSONArray("AdminAccessProtocol");
                                    } catch (Exception e2) {
                                        boolean verboseList = HikCameraSetup.verbose;
                                    }
                                }
								// Ports stay strings; if a protocol is listed twice, the later
								// port wins.
								for (int i=0; i<protocols.length(); i++) {
									JSONObject item = protocols.getJSONObject(i);
									String protocol = item.optString("protocol");
									String portNo = item.optString("portNo");
									if ("HTTP".equals(protocol)) {
										info.put("http_port", portNo);
									}
									if ("RTSP".equals(protocol)) {
										info.put("rtsp_port", portNo);
									}
								}
								// If neither shape parsed, this still reports success, just
								// without ports.
								callback.onLoginResult(true, true, true, info);
							} catch (JSONException jsonException) {
								HikCameraSetup.handleDeviceInfoResponse(recorder, callback, jsonException.toString());
							}
						} else {
							HikCameraSetup.handleDeviceInfoResponse(recorder, callback, body);
						}
					}
				});
			} catch (JSONException jsonException) {
				HikCameraSetup.handleDeviceInfoResponse(recorder, callback, jsonException.toString());
			}
		} else {
			HikCameraSetup.handleDeviceInfoResponse(recorder, callback, response);
		}
	}
}
