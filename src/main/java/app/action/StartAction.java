package app.action;

import app.connection.ConnectionListener;
import shadow.IotShadowManager;

/**
 * Posted to an IotShadowManager's handler, selected by kind.
 */
public final class StartAction implements Runnable {
    public final IotShadowManager manager;
    public final Object arg;
    public final int kind;

    public StartAction(IotShadowManager manager, Object arg, int kind) {
        this.manager = manager;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // A presenter starts listening to the shadow; one that starts after the connection
                // is up is told at once.
                ConnectionListener listener = (ConnectionListener) arg;
                manager.listeners.add(listener);
                if (manager.connected) {
                    listener.onConnected();
                }
                return;
            }
        }
    }
}
