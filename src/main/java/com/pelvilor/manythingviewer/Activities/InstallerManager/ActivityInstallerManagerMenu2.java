/*
 * Asks whom the installation is for. For the installer's own account, it picks the next setup
 * screen from two flags on AccountManager.instance. onCreate sets the header title, styles the
 * prompt and both buttons, and starts a background AuthTaskRunner whose callbacks do nothing. The
 * subscriber button always leads to the subscriber list, where the choice continues through a
 * password login. The own-account button picks its target itself, with no login step. The title
 * and the own-account destination read the flags in the same way, so a change to one branch needs
 * the same change in the other to keep them matching.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.account.AccountManager;
import app.poll.HeaderView;
import app.stream.AuthTaskRunner;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVR;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

/**
 * Second installer screen: install for a subscriber or for the installer's own account. The title
 * and the "my account" destination both use the same precedence: installingDvr first, then
 * installingCloudAdapter, otherwise camera management.
 */
public class ActivityInstallerManagerMenu2 extends ActivityPelvilorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_installer_manager_menu2);

        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);

        TextView headerTitle = headerView.titleEdit;
        AccountManager def = AccountManager.instance;

        // installingDvr wins when both flags are set. For example, installingDvr=true with
        // installingCloudAdapter=true still gives the DVR title.
        if(def.installingDvr || def.installingCloudAdapter) {
            if (def.installingDvr) {
                headerTitle.setText(AppUtils.getLocalizedString(this, R.string.install_dvr));
            } else {
                headerTitle.setText(AppUtils.getLocalizedString(this, R.string.install_cloud_adapter));
            }
        } else {
            headerTitle.setText(AppUtils.getLocalizedString(this, R.string.manage_cameras));
        }

        TextView whoInstallingForTextView = (TextView) findViewById(R.id.whoInstallingForTextView);
        // The prompt is italic, while both button labels use the normal style.
        whoInstallingForTextView.setTypeface(AppUtils.getTypefaceForStyle(Typeface.ITALIC));

        TextView subscriberButtonText = (TextView) findViewById(R.id.subscriberButtonText);
        subscriberButtonText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.NORMAL));

        TextView myAccountButtonText = (TextView) findViewById(R.id.myAccountButtonText);
        myAccountButtonText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.NORMAL));

        RelativeLayout subscriberButton = (RelativeLayout) findViewById(R.id.subscriberButton);
        AppUtils.applyThemeToGroup(subscriberButton, Typeface.NORMAL);

        RelativeLayout myAccountButton = (RelativeLayout) findViewById(R.id.myAccountButton);
        AppUtils.applyThemeToGroup(myAccountButton, Typeface.NORMAL);

        // A new runner is built and started on every onCreate, including when the activity is
        // recreated. Both callbacks are empty, so the screen neither waits for its result nor
        // reacts to it.
        AuthTaskRunner runner = new AuthTaskRunner(new AuthTaskRunner.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(boolean success) {

            }
        });
        runner.start();
    }

    public void subscriberButtonPressed(View view) {
        // Subscriber installs need a login to the chosen account, so they go through the list and
        // password screens first.
        Intent intent = new Intent(ActivityInstallerManagerMenu2.this, ActivitySelectSubscriber.class);
        startActivity(intent);
    }

    public void myAccountButtonPressed(View view) {
        AccountManager def = AccountManager.instance;

        if(def.installingDvr || def.installingCloudAdapter) {
            if (def.installingDvr) {
                Intent intent = new Intent(ActivityInstallerManagerMenu2.this, ActivityAddDVR.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ActivityInstallerManagerMenu2.this, NetworkAgnosticActivity.class);
                startActivity(intent);
            }
        } else {
            // This is reached when neither flag is set, and camera discovery opens with
            // LAUNCH_FLAG true. For example, installingDvr=false with installingCloudAdapter=true
            // opens NetworkAgnosticActivity instead.
            Intent intent = new Intent(ActivityInstallerManagerMenu2.this, ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG", true);
            startActivity(intent);
        }
    }
}
