package alerttrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.ui.BaseFragment;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import views.BaseViewHolder;
import views.ViewHolder;

/**
 * Chooses what raises the camera's alerts: motion, or the analytics of its clips. The choice is
 * the camera setting "analytics_alerts" (1 for analytics), sent to the server when it changes.
 */
public class AlertTriggerFragment extends BaseFragment {
    public CameraDevice currentDevice;

    @Override
    public ViewHolder createViewHolder() {
        return new BaseViewHolder<AlertTriggerFragment>(this) {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup container) {
                return inflater.inflate(R.layout.fragment_alert_trigger, container, false);
            }
        };
    }

    @Override
    public void onViewReady(View rootView) {
        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.alertTriggerGroup);
        group.setOnCheckedChangeListener(null);
        group.check(currentDevice.configJson.optInt("analytics_alerts") == 1 ? R.id.analyticsRadio : R.id.motionRadio);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                setAnalyticsAlerts(checkedId == R.id.analyticsRadio ? 1 : 0);
            }
        });
    }

    public final void setAnalyticsAlerts(int analytics) {
        try {
            currentDevice.configJson.put("analytics_alerts", analytics);
            final JSONObject json = new JSONObject().put("analytics_alerts", analytics);
            // The upload runs on its own thread so the network call stays off the UI thread.
            new Thread() {
                public void run() {
                    AccountManager.instance.updateCameraSettings(currentDevice, json);
                    AppUtils.sendCameraTaskCommand(currentDevice.serverAddress, currentDevice.deviceId, "getconfig");
                }
            }.start();
        } catch (JSONException e) {
            e.toString();
        }
    }
}
