/*
 * Runnable that, when run, builds a message dialog fragment whose arguments carry a type code and
 * a message text, and shows it through the host fragment's fragment manager under the tag
 * "dialog". Any exception while building or showing it is swallowed.
 */
package app.ui;

import android.os.Bundle;

import dialog.MessageDialogFragment;

import java.util.Objects;

public final class AlertDialogShower implements Runnable {
    public final BaseFragment host;
    public final String message;
    public final int type;

    @Override
    public final void run() {
        BaseFragment baseFragment = this.host;
        String str = this.message;
        int type = this.type;
        int i = BaseFragment.STATE_NONE;
        Objects.requireNonNull(baseFragment);
        try {
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("msg", str);
            messageDialogFragment.setArguments(bundle);
            // Recorded on the host before show is called, so the host still holds this dialog even
            // if show throws.
            baseFragment.childFragment = messageDialogFragment;
            messageDialogFragment.show(baseFragment.getFragmentManager(), "dialog");
        } catch (Exception ignored) {
        }
    }

    public AlertDialogShower(BaseFragment baseFragment, String str, int i) {
        this.host = baseFragment;
        this.message = str;
        this.type = i;
    }
}
