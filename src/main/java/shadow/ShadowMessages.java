/*
 * Static helpers for AWS IoT shadow topics and messages. A device removal publishes a reported
 * update that sets the device's key to JSON null, which IotShadowManager treats as a removal;
 * isActionCleared tells whether an update reports a given action as null.
 */
package shadow;

import java.util.Set;

import app.device.control.TaskDispatcher;
import app.devices.DeviceLogger;
import connection.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShadowMessages {
    public static final int DEFAULT_QOS = 0;

    /**
     * Publishes one removal for each shadow key not in kept; with kept {a} and keys a and b, only
     * b is removed.
     */
    public static void clearDevicesNotIn(ConnectionManager con, DeviceLogger logger, Set<String> kept) {
        for( String key : ((IotShadowManager) con).getShadow().getDeviceMap().keySet() ){
            if( !kept.contains( key ) ) {
                publishDeviceRemoval(key,con,logger);
            }
        }
    }

    public static void publishDeviceRemoval(String dvrName, ConnectionManager con, DeviceLogger logger) {
      if( dvrName == null ) return;
      if( con == null ) return;
      JSONObject root = new JSONObject();
      JSONObject state = new JSONObject();
      JSONObject reported = new JSONObject();
      JSONObject devices = new JSONObject();
      try {
          root.put("state",state);
          state.put("reported",reported);
          reported.put("devices",devices);
          // Removing cam2 sends {"state":{"reported":{"devices":{"cam2":null}}}}.
          devices.put( dvrName, JSONObject.NULL );
      } catch( JSONException jex ) {
          jex.printStackTrace();
      }

      ((IotShadowManager) con).publishUpdate(root.toString(), new TaskDispatcher(dvrName,logger,13));
    }

    /**
     * The suffix must start with a slash: cam1 and /shadow/update give
     * $aws/things/cam1/shadow/update.
     */
    public static String topicFor(String thing_name, String suffix) {
        return String.format( "$aws/things/%s%s", thing_name, suffix );
    }

    public static boolean isActionCleared( String payload, String key ) {
        try {
            JSONObject root = new JSONObject(payload);
            JSONObject actions = root.optJSONObject("state")
                                     .optJSONObject("reported")
                                     .optJSONObject("actions");
            // Missing state, reported or actions, or unparsable text, all lead to false.
            if( actions != null && actions.has(key) && actions.optString( key ).equals("null") ) {
                return true;
            }
        } catch(Exception ex) {
            ex.toString();
        }

        return false;
    }
}
