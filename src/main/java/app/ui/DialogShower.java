/*
 * Runnable that shows a message dialog fragment on a host fragment, passing only a type code and
 * no message text. The dialog is recorded as the host's child fragment before it is shown under
 * the tag "dialog", and exceptions during creation or showing are ignored.
 */
package app.ui;

import android.os.Bundle;

import dialog.MessageDialogFragment;

import java.util.Objects;

public final class DialogShower implements Runnable {
    public final BaseFragment host;
    public final int type;

    @Override
    public final void run() {
        BaseFragment baseFragment = this.host;
        int type = this.type;
        int i = BaseFragment.STATE_NONE;
        Objects.requireNonNull(baseFragment);
        try {
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            messageDialogFragment.setArguments(bundle);
            baseFragment.childFragment = messageDialogFragment;
            messageDialogFragment.show(baseFragment.getFragmentManager(), "dialog");
        } catch (Exception ignored) {
        }
    }

    public DialogShower(BaseFragment baseFragment, int i) {
        this.host = baseFragment;
        this.type = i;
    }
}
