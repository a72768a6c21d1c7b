package app.device.control;

import android.os.Bundle;

import app.ui.BaseFragment;

import dialog.MessageDialogFragment;

/**
 * Shows a MessageDialogFragment with a title, a message and a type, and keeps it as the fragment's
 * child. Like AlertDialogShower, any exception from show is swallowed and no dialog appears.
 */
public final class TitledMessageShower implements Runnable {
    public final BaseFragment host;
    public final String title;
    public final String message;
    public final int type;

    public TitledMessageShower(BaseFragment baseFragment, String title, String message, int type) {
        this.host = baseFragment;
        this.title = title;
        this.message = message;
        this.type = type;
    }

    @Override
    public final void run() {
        try {
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("msg", message);
            bundle.putString("title", title);
            messageDialogFragment.setArguments(bundle);
            host.childFragment = messageDialogFragment;
            messageDialogFragment.show(host.getFragmentManager(), "dialog");
        } catch (Exception ignored) {
        }
    }
}
