package timing;

import media.DispatchRunnable;

/**
 * Runs one of several deferred actions on its target, selected by kind. Posted to a handler or to
 * the UI thread by the screen that creates it.
 */
public final class TimedAction implements Runnable {

    public final Object target;
    public final int kind;

    public TimedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // ActivityWebScreens' add-subscriber page: sign the page in with the account, as
                // the additional users page does.
                new DispatchRunnable(target, 4).run();
                return;
            case 6: {
                // CameraSelectFragment: the camera scan has run for a minute; it stops and the
                // loading dialog closes.
                app.evvinor.ui.CameraSelectFragment fragment = (app.evvinor.ui.CameraSelectFragment) target;
                fragment.discoveryStrategy.stop();
                fragment.refreshUi();
                return;
            }
            case 7: {
                // CameraListFragment: a channel was switched; the device takes the state that its
                // channels give (checked and ready while one is active) and the rows are redrawn.
                app.camera.setup.CameraListFragment fragment = (app.camera.setup.CameraListFragment) target;
                ((app.camera.setup.CameraPresenter) fragment.presenter).onConnected();
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 8: {
                // InstallTypeFragment: the hello action could not be sent to the cloud adapter.
                app.ui.installtype.InstallTypeFragment fragment = (app.ui.installtype.InstallTypeFragment) target;
                fragment.createDialog(fragment.getStringSafe(com.pelvilor.manythingviewer.R.string.connection_error),
                        fragment.getStringSafe(com.pelvilor.manythingviewer.R.string.na_couldnt_communicate), 1, null);
                return;
            }
            case 9: {
                // IotShadowManager: asks for the whole shadow document. The answer arrives on
                // /shadow/get/accepted and its devices are then passed to the listeners.
                shadow.IotShadowManager manager = (shadow.IotShadowManager) target;
                if (manager.mqttClient == null || manager.caLink == null) return;
                try {
                    manager.mqttClient.publishString("", shadow.ShadowMessages.topicFor(manager.caLink.getThingName(), "/shadow/get"),
                            com.amazonaws.mobileconnectors.iot.AWSIotMqttQos.QOS1, null, null);
                } catch (com.amazonaws.AmazonClientException ex) {
                    ex.toString();
                }
                return;
            }
        }
    }
}
