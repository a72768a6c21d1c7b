/*
 * Models an ONVIF camera: it holds credentials, probe addresses, media profiles and source
 * configurations, and turns them into stream JSON entries, per-channel copies and summary text.
 * probeDevice drives setup. With no stored username or password it shows the login dialog, whose
 * OK path stores the typed values and calls probeDevice again. Otherwise a background thread sends
 * a chain of SOAP requests through CameraController, each given this device and a parser, and
 * reports the outcome to the LoginCallback. The checked and configuring flags are shared between
 * the dialog callbacks and that thread. getEnabledChannelDevices, addStreamConfig and buildSummary
 * read profiles, sourceConfigs and addresses2.
 */
package app.onvif;

import app.io.IoUtils;

import app.account.PopupDialogFragment;
import app.evvinor.ui.CameraConfigCallback;
import app.camera.CameraConfigListener;
import app.login.CameraConfigResultListener;
import app.login.LoginCallback;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.stream.MetadataUploader;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import connection.ConnectionManager;

import shadow.IotShadowManager;

import com.pelvilor.manythingviewer.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ONVIF device class
 */
public class OnvifDevice extends CameraDevice {
    
    /**
     * Timestamp holder whose constructor only stamps receivedAt with the current wall-clock
     * milliseconds; the date and time fields start at zero.
     */
    public class Counters {
        public  int     year;
        public  int     month;
        public  long    receivedAt;
        public  int     day;
        public  int     hour;
        public  int     minute;
        public  int     second;
        
        public Counters(){
            receivedAt = System.currentTimeMillis();
        }
    }
    
    /**
     * Built together with the device, so stats.receivedAt records when this object was created.
     */
    public final Counters                             stats    = new Counters();
    /**
     * Same map object as the inherited channels, not a copy, so a change made through either name
     * shows in both; getChannels returns it and getChannelList copies its values.
     */
    public final Map<String, CaDeviceLookup>  profiles = channels;
    public final Map<String, ValueHolder>     streams2 = new HashMap<>();
    /**
     * isProbeable reads only the first entry the iterator yields; when urlIsHost is set,
     * addStreamConfig builds the XAddr from these entries' addresses.
     */
    public final Map<String, Strings>         sourceConfigs = new HashMap<>();
    /**
     * Empty on the device itself; getEnabledChannelDevices sets it on each per-profile copy to
     * that profile's key, and addStreamConfig writes it as onvif_VideoSourceToken.
     */
    public String                                     videoSourceToken = "";
    /**
     * OnvifDeviceBuilder sets this false while validateDevice checks one address and back to true
     * afterwards.
     */
    public boolean                                    inProbe = true;
    /**
     * Set for a link-local IPv6 address; addStreamConfig then strips the brackets from the host
     * and rebuilds the XAddr from a source configuration address.
     */
    public boolean                                    urlIsHost = false;
    /**
     * Written by setPendingInstall; when true, profile keys are parsed as channel numbers,
     * isProbeable returns defaultFlag and buildSummary defers to the superclass.
     */
    public boolean                                    numericProfileKeys = false;
    public boolean                                    defaultFlag = false;
    /**
     * When false, showLoginDialog returns without showing anything and probeDevice skips its
     * failure popup.
     */
    public boolean                                    askForLogin = true;
    /**
     * Starts at Integer.MAX_VALUE, so buildSummary shows "No profiles found" only once something
     * sets it to zero or below.
     */
    public int                                        profileCount = Integer.MAX_VALUE;
    
    /**
     * Addresses that OnvifDeviceBuilder validated; buildSummary lists them and the probe failure
     * message names the host of the first one.
     */
    public final List<String>                         addresses2 = new ArrayList<>();
    /**
     * Replaced with the activity's event tracker on every probeDevice call.
     */
    public MetadataUploader                            session;
    
    /*
     * Get address count
     */
    public int addressCount(){
        return addresses2.size();
    }
    
    /*
     * Check name
     */
    @Override
    public boolean nameEquals(final app.account.CameraDevice device, final String name){
        // Returns true exactly when hasValidName holds and device.model equals name ignoring case;
        // the firmware comparison does not change the outcome.
        if(hasValidName(device) && device.model.equalsIgnoreCase(name)){
            if(shadowKeyText.equalsIgnoreCase(device.firmware)){
                if(device.model.equalsIgnoreCase(name)){
                    return true;
                }
                return true;
            } else if(device.model.equalsIgnoreCase(name)){
                return true;
            }
        }
        return false;
    }
    
    /*
     * Prefix
     */
    public final String prefixManufacturer(final String name){
        // Compares lower-cased text, so manufacturer "Vendor" with name "VENDOR cam" returns the
        // name unchanged, while name "cam" becomes "Vendor cam"; an empty manufacturer is
        // contained in every name, so the name comes back as is.
        final String lower = name.toLowerCase();
        if(lower.contains(manufacturer.toLowerCase())){
            return name;
        }
        return manufacturer + " " + name;
    }
    
    /*
     * Get host
     */
    public String hostOf(final String url) throws MalformedURLException {
        return new URL(url).getHost().replaceAll("[\\[|\\]]", "");
    }
    
    /*
     * Notify callback
     */
    @Override
    public void probeAndConnect(final BaseCameraActivity context, final CameraConfigListener l){
        ((CameraConfigCallback) l).onConfigured();
    }
    
    /*
     * Show login dialog
     */
    public final void showLoginDialog(final BaseCameraActivity activity, final LoginCallback callback){
        // When login prompting is off, the method returns and the callback receives no result at
        // all.
        if(!askForLogin){
            return;
        }
        final String message = AppUtils.getLocalizedString(activity, R.string.login_required);
        final PopupDialogFragment dialog = PopupDialogFragment.create(message, "", 27);
        // onShown prefills the stored credentials and forces the soft keyboard open; onResult
        // reads both fields and then branches on the result code.
        dialog.callback = new PopupDialogFragment.DialogCallback(){
          	
            @Override
            public void onShown(){
                final EditText editText1 = (EditText)dialog.content.findViewById(R.id.userEditText);
                final EditText editText2 = (EditText)dialog.content.findViewById(R.id.passwordEditText);
                editText1.setText(username2);
                // Puts the cursor after the prefilled username so typing appends to it.
                editText1.setSelection(editText1.getText().length());
                editText2.setText(password);
                final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(null != inputMgr){
                    // Forced open here and toggled again at the end of onResult, after any result.
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
            @Override
            public void onResult(final int result){
                final EditText editText1 = (EditText)dialog.content.findViewById(R.id.userEditText);
                final EditText editText2 = (EditText)dialog.content.findViewById(R.id.passwordEditText);
                final String user = editText1.getText().toString();
                final String pass = editText2.getText().toString();
                // Result 0 clears checked and configuring before reporting the cancel.
                if(result == 0){
                    configuring = false;
                    checked = false;
                    if(null != callback){
                        callback.onLoginCancelled();
                    }
                } else
                if(result == 1){
                    // Stored before probeDevice runs, so its empty check passes unless a field was
                    // left blank, in which case probeDevice reopens this dialog.
                    username2 = user;
                    password = pass;
                    probeDevice(activity, callback);
                } else {
                    // Any result other than 0 or 1 reports a cancel but leaves checked and
                    // configuring as they were.
                    if(null != callback){
                        callback.onLoginCancelled();
                    }
                }
                // Runs for every result, after the branch above.
                final InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(null != inputMgr){
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        };
        // Tags the fragment with the current time in milliseconds so each dialog gets its own tag.
        dialog.show(activity.getFragmentManager(), Long.toString(System.currentTimeMillis()));
    }
    
    /*
     * Test probeable
     */
    @Override
    public boolean isProbeable(){
        // In numeric-key mode the answer is defaultFlag alone, and sourceConfigs is not consulted.
        if(numericProfileKeys){
            return defaultFlag;
        }
        // In a HashMap the "first" key depends on hashing, so with several configurations the one
        // checked is not tied to insertion order; an empty map gives false.
        final Iterator<String> iter = sourceConfigs.keySet().iterator();
        Strings config = null;
        if(iter.hasNext()){
            final String key = iter.next();
            config = sourceConfigs.get(key);
        }
        if(null != config){
            return config.active;
        }
        return false;
    }

    /*
     * Get channel devices
     */
    @Override
    public List<CameraDevice> getEnabledChannelDevices(){
        // Numbering starts at 1; inactive profiles are skipped without using a number.
        final int channelOffset = 1;
        int normalizedChannel = channelOffset;
        final ArrayList<CameraDevice> list = new ArrayList<>();
        // Visits profiles in the map's iteration order, which therefore fixes the channel numbers
        // handed out below.
        for(final String key : profiles.keySet()){
            final CaDeviceLookup profile = profiles.get(key);
            if(!profile.active){
                continue;
            }
            // Each field below is set explicitly on the clone from this device, so the copy
            // carries them whatever clone itself copies.
            final OnvifDevice selected = (OnvifDevice) clone();
            selected.hostname = hostname;
            selected.username2 = username2;
            selected.password = password;
            selected.httpPort = httpPort;
            selected.rtspPort = rtspPort;
            selected.serialNumber = serialNumber;
            selected.deviceKind = deviceKind;
            selected.manufacturer = manufacturer;
            selected.location = location;
            selected.model2 = model2;
            // Overwritten just below; only the branch that runs decides the copy's channel.
            selected.channel = channel;
            selected.videoSourceToken = key;
            // Numeric keys "3" and "7" give channels 3 and 7, while two active profiles with other
            // keys get 1 and 2; a non-numeric key in numeric mode makes parseInt throw
            // NumberFormatException.
            if(numericProfileKeys){
                selected.channel = Integer.parseInt(key);
            } else {
                selected.channel = normalizedChannel;
                ++normalizedChannel;
            }
            list.add(selected);
        }
        return list;
    }
    
    /*
     * Get device entry JSON
     */
    @Override
    public void addStreamConfig(final JSONArray subject, final JSONObject data) throws MalformedURLException, JSONException {
        // Builds one stream entry per call and appends it to subject; the cloud fields come from
        // data.
        final JSONObject a = new JSONObject();
        a.put("channel", channel);
        a.put("user", username2);
        a.put("pass", password);
        // optString returns an empty string for a missing key, so absent fields are written as ""
        // instead of failing.
        a.put("apihost", data.optString("apihost"));
        a.put("apikey", data.optString("apikey"));
        a.put("uid", data.optString("uid"));
        a.put("deviceid", data.optString("deviceid"));
        a.put("httpport", httpPort);
        a.put("rtspport", rtspPort);
        String hostUrl = "";
        // For a link-local address the brackets are stripped, for example fe80::1; otherwise
        // URL.getHost keeps an IPv6 literal in brackets.
        hostUrl = urlIsHost?hostOf(hostname):new URL(hostname).getHost();
        a.put("host", hostUrl);
        a.put("type", "onvif");
        String param = null;
        // Rebuilds the XAddr with the hostname's protocol, port and path but with a source
        // configuration's address converted by toLinkLocalIpv6; the first configuration that forms
        // a valid URL wins, and malformed ones are skipped.
        if(urlIsHost){
            for(final String key : sourceConfigs.keySet()){
                final Strings config = sourceConfigs.get(key);
                final String linkLocalIpv6 = AppUtils.toLinkLocalIpv6(config.address);
                try {
                    final URL url = new URL(hostname);
                    final URL _url = new URL(url.getProtocol(), linkLocalIpv6, url.getPort(), url.getFile());
                    param = _url.toString();
                    break;
                } catch(final MalformedURLException e){
                    e.toString();
                }
            }
            // When no configuration produced a URL, including when sourceConfigs is empty, the raw
            // hostname is used.
            if(null == param){
                param = urlIsHost?hostname:"";
            }
        } else {
            param = hostname;
        }
        a.put("onvif_XAddress", param);
        a.put("onvif_VideoSourceToken", videoSourceToken);
        subject.put(a);
    }
    
    /*
     * Add device type and uuid
     */
    @Override
    public void applyManufacturerOverride(final JSONObject device) throws JSONException {
        // Fixed device type; the ONVIF uuid is taken from shadowKeyText.
        device.put("device_type", "ipcamONVIF");
        device.put("onvif_uuid", shadowKeyText);
    }
    
    /*
     * Reset icon, kind and flags
     */
    @Override
    public void normalizeIcon(){
        // The superclass runs first so the assignments below take precedence over its values.
        super.normalizeIcon();
        iconUrl = "drawable://2131231468";
        deviceKind = "IPC";
        selected = false;
        displayCa = false;
        channel = 0;
        // A name made only of spaces counts as empty: "  " leaves selected and displayCa false and
        // supportedCa unchanged.
        if(null != deviceName && !deviceName.replaceAll(" ", "").isEmpty()){
            selected = true;
            displayCa = true;
            supportedCa = true;
        }
    }
    
    /*
     * Build device message
     */
    @Override
    public JSONObject buildCredentialsJson(final ConnectionManager mon){
        // The password is sent AES-256 encrypted and Base64 encoded with the secret key of the
        // manager's caLink; mon must be an IotShadowManager, or the cast throws
        // ClassCastException.
        final String hash = AppUtils.encryptAes256Base64(((IotShadowManager)mon).caLink.getSecretKey(), password);
        JSONObject resultData = new JSONObject();
        try {
            final JSONObject credentials = new JSONObject();
            credentials.put("username", username2);
            credentials.put("password", hash);
            final JSONObject actions = new JSONObject();
            actions.put("authenticate", true);
            resultData.put("credentials", credentials);
            resultData.put("actions", actions);
            resultData.put("type", "onvif");
            resultData.put("timezonePosix", IoUtils.getTimeZoneString());
        }catch(final JSONException e){
            e.printStackTrace();
        }
        // Reassigned because wrapShadowDevices returns the object that is sent.
        resultData = wrapShadowDevices(resultData);
        return resultData;
    }
    
    /*
     * Get channels
     */
    @Override
    public Map<String, CaDeviceLookup> getChannels(){
        return profiles;
    }
    
    /*
     * Get channel list
     */
    @Override
    public List<CaDeviceLookup> getChannelList(){
        // Returns a new list in map order, so changing the list leaves the profile map as it was.
        final ArrayList<CaDeviceLookup> list = new ArrayList<>();
        for(final String key : profiles.keySet()){
            final CaDeviceLookup profile = profiles.get(key);
            list.add(profile);
        }
        return list;
    }
    
    /*
     * Get name
     */
    @Override
    public String getDeviceName(){
        String name = this.name;
        String deviceName = this.deviceName;
        try {
            // URLCodec turns "Front%20Door" or "Front+Door" into "Front Door"; on a decode error
            // the raw value is kept.
            name = new URLCodec().decode(name, "UTF-8");
        } catch(final DecoderException | UnsupportedEncodingException e){
            
        }
        try {
            deviceName = new URLCodec().decode(deviceName, "UTF-8");
        } catch(final DecoderException | UnsupportedEncodingException e){
            
        }
        // deviceName is preferred; name is used only when deviceName is null or empty after
        // decoding.
        if(null == deviceName || deviceName.isEmpty()){
            return prefixManufacturer(name);
        }
        return prefixManufacturer(deviceName);
    }
    
    /*
     * Get string representation
     */
    @Override
    public Spannable buildSummary(){
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // Numeric-key mode uses the superclass text and falls back to shadowKeyText when that text
        // is empty.
        if(numericProfileKeys){
            Spannable text = super.buildSummary();
            if(text.toString().isEmpty()){
                text = new SpannableString(shadowKeyText);
            }
            return text;
        }
        // Each shown address goes on its own line, preceded by a newline.
        for(int i = 0; i < addresses2.size(); ++i){
            SpannableString text = null;
            String tmp = "";
            try {
                tmp = addresses2.get(i);
                // An address that isValidHost rejects is stripped by hostOf; at index 0 it is
                // still shown, but at any later index it ends the loop before anything is
                // appended.
                if(AppUtils.isValidHost(tmp)){
                    tmp = new URL(tmp).getHost();
                } else {
                    tmp = hostOf(tmp);
                    if(i > 0){
                        break;
                    }
                }
                builder.append("\n");
                text = new SpannableString(tmp);
                // Valid hosts of a probeable device are coloured and followed by a warning sign;
                // 0x21 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                if(isProbeable() && AppUtils.isValidHost(tmp)){
                    final SpannableString str1 = new SpannableString(tmp);
                    final int color = Color.parseColor("#eed202");
                    str1.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), 0x21);
                    builder.append(str1);
                    builder.append(" \u26a0\ufe0f");
                } else {
                    builder.append(text);
                }
            } catch(final MalformedURLException e){
                e.printStackTrace();
                break;
            }
        }
        // Because profileCount starts at Integer.MAX_VALUE, this warning appears only after it has
        // been set to zero or below.
        final boolean hasProfiles = profileCount > 0;
        if(!hasProfiles){
            final String tmp = "No profiles found";
            final SpannableString text = new SpannableString(tmp);
            final int color = Color.parseColor("#eed202");
            text.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), 0x21);
            builder.append("\n");
            builder.append(text);
            builder.append(" \u26a0\ufe0f");
        }
        return SpannableString.valueOf(builder);
    }
    
    /*
     * Reset username
     */
    @Override
    public void resetUsername(){
        username2 = username2;
    }
    
    /*
     * Connect to device
     */
    @Override
    public void probeDevice(final BaseCameraActivity context, final LoginCallback callback){
        // Refreshed on every call, including the call made from the dialog's OK path.
        session = context.getEventTracker();
        // A missing credential shows the dialog and starts no thread; the dialog's OK result calls
        // back into this method.
        if(null == username2 || username2.isEmpty() || null == password || password.isEmpty()){
            showLoginDialog(context, callback);
            return;
        }
        // SOAP traffic runs on this new thread, and all callback methods below are invoked from
        // it.
        new Thread(){
            
            @Override
            public void run(){
                // Set before any request; the result later counts as configured only if both flags
                // are still true, and the dialog's cancel path is what clears them.
                checked = true;
                configuring = true;
                if(callback instanceof CameraConfigResultListener){
                    final CameraConfigResultListener l = (CameraConfigResultListener) callback;
                    l.onConfigStarted();
                }
                int status;
                final OnvifDevice camera = OnvifDevice.this;
                final BaseCameraActivity activity = context;                
                // A non-zero status from validateDevice skips GetDeviceInformation and goes
                // straight to the failure branch below.
                status = CameraController.validateDevice(camera);
                if(status == 0){
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetDeviceInformation";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.NoOpDecoratorA();
                    request.parser = new SoapParsers.DeviceInfoParser();
                    status = CameraController.executeSoap(request);
                }
                
                // A failure here is treated as bad credentials: the callback gets a false result
                // and the login dialog is offered again.
                if(status != 0){
                    callback.onLoginResult(false, false, false, null);
                    showLoginDialog(activity, callback);
                    return;
                }
                {
                    // Runs whenever the checks above passed; each request after it runs only while
                    // status is still 0.
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetNetworkInterfaces";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.NoOpDecoratorB();
                    request.parser = new SoapParsers.NetworkInterfacesParser();
                    status = CameraController.executeSoap(request);
                }
                if(status == 0){
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetServices";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.CapabilityDecorator();
                    request.parser = new SoapParsers.ServicesParser();
                    status = CameraController.executeSoap(request);
                }
                if(status == 0){
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetProfiles";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.NoOpDecoratorC();
                    request.parser = new SoapParsers.ProfilesParser();
                    status = CameraController.executeSoap(request);
                }
                if(status == 0){
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetVideoSources";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.NoOpDecoratorG();
                    request.parser = new SoapParsers.VideoSourcesParser();
                    status = CameraController.executeSoap(request);
                }
                // Only queried when an earlier request failed
                if(status != 0){
                    final SoapRequest request = new SoapRequest();
                    request.device = camera;
                    request.action = "GetVideoSourceConfigurations";
                    request.authenticate = true;
                    request.decorator = new SoapMessages.NoOpDecoratorF();
                    request.parser = new SoapParsers.VideoSourceConfigurationsParser();
                    status = CameraController.executeSoap(request);
                }
                final OnvifDevice device = OnvifDevice.this;
                final LoginCallback callback1 = callback;                
                // Requires every step of the chain to have ended with status 0 and the flags set
                // at the start to be unchanged.
                final boolean configured = checked && configuring && status == 0;
                
                if(configured){
                    // The device is marked ready before the callback sees the result.
                    device.ready = true;
                    final JSONObject results = new JSONObject();
                    try {
                        results.put("manufacturer", device.manufacturer);
                        results.put("serial", device.serialNumber);
                        results.put("model", device.model2);
                        results.put("firmware_version", device.firmware2);
                        results.put("device_type", device.deviceKind);
                        results.put("http_port", device.httpPort);
                        results.put("rtsp_port", device.rtspPort);
                    } catch(final JSONException e){
                        e.toString();
                    }
                    // The results carry the identity and port fields that the parsers left on this
                    // device.
                    callback1.onLoginResult(true, true, true, results);
                } else {
                    // Clears checked so the device is no longer treated as checked after the
                    // failure.
                    device.checked = false;
                    if(device.askForLogin){
                        String host = device.addresses2.get(0);
                        try {
                            if(AppUtils.isValidHost(host)){
                                host = new URL(host).getHost();
                            } else {
                                host = device.hostOf(host);
                            }
                        } catch(final MalformedURLException e){
                            e.toString();
                        }
                        final String message = AppUtils.getLocalizedString(activity, R.string.failed_to_configure) + " %s %s";
                        final String errorMsg = String.format(message, device.model2, host);
                        PopupDialogFragment.create(AppUtils.getLocalizedString(activity, R.string.error), errorMsg, 0).show(activity.getFragmentManager(), Long.toString(System.currentTimeMillis()));
                    }
                    callback1.onLoginResult(false, false, false, null);
                }
                // Cleared after either outcome has been reported to the callback.
                device.configuring = false;
            }
        }.start();
    }
    
    /*
     * Check name
     */
    @Override
    public boolean nameMatches(final app.account.CameraDevice cachedDevice, final String name){
        // Matches when the superclass accepts the name or when shadowKeyText equals the cached
        // firmware ignoring case, but only for a cached device with a valid name.
        if(hasValidName(cachedDevice)){
            if(super.nameMatches(cachedDevice, name)){
                return true;
            }
            if(shadowKeyText.equalsIgnoreCase(cachedDevice.firmware)){
                return true;
            }
        }
        return false;
    }
    
    /*
     * Set numeric profile keys flag
     */
    @Override
    public void setPendingInstall(final boolean state){
        // The flag passed here only sets numericProfileKeys, which switches channel numbering,
        // isProbeable and buildSummary.
        numericProfileKeys = state;
    }
    
    /*
     * Get icon URL
     */
    @Override
    public String getDefaultIconUrl(){
        // Same icon value that normalizeIcon assigns.
        return "drawable://2131231468";
    }
    
    /*
     * Get device message type
     */
    @Override
    public String getDefaultShadowType(){
        // Same type string that buildCredentialsJson and addStreamConfig write.
        return "onvif";
    }
    
    /*
     * Check if HIKvision
     */
    @Override
    public boolean isHikvision(){
        return false;
    }

}
