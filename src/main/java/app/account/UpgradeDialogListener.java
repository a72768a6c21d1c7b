/*
 * Handles a popup result raised during a settings send: button 0 opens ActivityAccount from the
 * settings manager's activity with UpgradeReason camera_limit_reached_remote. Any other code,
 * including the -0xff PopupDialogFragment sends on a plain dismissal, does nothing, and onShown is
 * empty.
 */
package app.account;

import android.content.Intent;
import android.os.Bundle;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;

public class UpgradeDialogListener implements PopupDialogFragment.DialogCallback
{
    public final CameraSettingsManager.SettingsSendTask parent;

    public UpgradeDialogListener(CameraSettingsManager.SettingsSendTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void onResult(int button)
    {
        if(button == 0)
        {
            Intent intent = new Intent(parent.settingsManager.activity, ActivityAccount.class);
            Bundle bundle = new Bundle();
            bundle.putString("UpgradeReason", "camera_limit_reached_remote");
            intent.putExtras(bundle);
            parent.settingsManager.activity.startActivity(intent);
        }
    }
    
    @Override
    public void onShown()
    {
        
    }
}
