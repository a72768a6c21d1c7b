package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.control.TitledMessageShower;
import app.playback.callbacks.DeferredUiTask;
import app.stream.MetadataUploader;
import app.util.AppUtils;
import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import contracts.Callbacks;
import dialog.MessageDialogFragment;
import installhost.EvviNorHost;
import presenters.EventSource;
import presenters.Presenter;
import viewholders.BaseViewHolder;
import viewholders.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up view holder, presenter and host callbacks. Subclasses override createViewHolder and
 * createPresenter to supply their own.
 */
public abstract class BaseFragment<TPresenter extends Presenter, TViewHolder extends ViewHolder, TCallbacks extends Callbacks>
        extends androidx.fragment.app.m_2 {
    public static final int STATE_NONE = 0;

    public TPresenter presenter;
    public TViewHolder viewHolder;
    public TCallbacks callbacks;
    @Deprecated
    public MessageDialogFragment childFragment;

    @Deprecated
    public void refreshUi() {
        // When I0() is null nothing is scheduled.
        if (I0() == null) {
            return;
        }
        I0().runOnUiThread(new DeferredUiTask(this, 9));
    }

    public void dismissChild(MessageDialogFragment child) {
        if (I0() == null) {
            return;
        }
        if (child != null) {
            // A null child is ignored.
            child.O1(true, false);
        }
    }

    @Deprecated
    public CAInstallationActivity getCaActivity() {
        if (I0() != null) {
            return (CAInstallationActivity) I0();
        }
        return null;
    }

    public String getStringSafe(int stringID) {
        // Returns "" instead of a lookup when I0() is null or O is set, so callers never get null.
        if (I0() == null || O) {
            return "";
        }
        return AppUtils.getLocalizedString(PelvilorApplication.appContext, stringID);
    }

    public int getDefaultMode() {
        return 1;
    }

    /**
     * Reads the view holder's events, so it must run after createViewHolder. k1 keeps that order.
     */
    public TPresenter createPresenter() {
        return (TPresenter) new EventSource<>(((BaseViewHolder) viewHolder).events);
    }

    public TViewHolder createViewHolder() {
        return (TViewHolder) new BaseViewHolder<>();
    }

    /**
     * Returns null when I0() is null, this isn't the host's current fragment, O is set, or showing
     * throws IllegalStateException.
     */
    public MessageDialogFragment createDialog(final String title, final String message, final int icon, MessageDialogFragment.OnResultListener mOnResultListener) {
        boolean enabled = false;

        if (I0() != null && callbacks.getCurrentFragment() == this && !O) {
            enabled = true;
        }

        if (!enabled) {
            return null;
        }

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.createDialogWithListener(title, message, icon, mOnResultListener);
        try {
            // The tag is the current time in milliseconds, so dialogs shown in different
            // milliseconds get distinct tags.
            messageDialogFragment.S1(G, Long.toString(System.currentTimeMillis()));
            return messageDialogFragment;
        } catch (IllegalStateException e) {
            e.toString();
            return null;
        }
    }

    @Deprecated
    public void showMessage(final String message, final int category) {
        if (I0() == null) {
            return;
        }
        I0().runOnUiThread(new AlertDialogShower(this, message, category));
    }

    @Deprecated
    public void showTitledMessage(final String title, final String message, final int category) {
        if (I0() == null) {
            return;
        }
        I0().runOnUiThread(new TitledMessageShower(this, title, message, category));
    }

    public MessageDialogFragment showErrorPopup(final String title, final String message, final int category, final MessageDialogFragment.OnResultListener mOnResultListener) {
        final JSONObject properties = new JSONObject();
        try {
            // For example, title "Error" and message "Timeout" give action "Error-Timeout".
            properties.put("action", title + "-" + message);
        } catch (JSONException ignored) {

        }

        MetadataUploader metadataUploader = MetadataUploader.instance;
        // The event is queued even when createDialog later declines to show anything.
        metadataUploader.queueEvent(metadataUploader.eventBuilder.build("error_popup", properties), true);

        return createDialog(title, message, category, mOnResultListener);
    }

    @Override
    public void i1(final Context context) {
        super.i1(context);
        try {
            // A context that isn't a Callbacks leaves callbacks unchanged instead of failing
            // attach.
            this.callbacks = (TCallbacks) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View k1(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        viewHolder = createViewHolder();
        final View inflatedView = viewHolder.inflate(inflater, container);
        // A null view leaves presenter unchanged, which is why n1 checks for null.
        if (inflatedView != null) {
            ((BaseViewHolder) viewHolder).binding = inflatedView;
            // Created after binding is set because the default presenter reads the view holder's
            // events.
            presenter = createPresenter();
        } else {
            ((BaseViewHolder) viewHolder).binding = null;
            return null;
        }
        return inflatedView;
    }

    @Override
    public void n1() {
        R_2 = true;
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void q1() {
        R_2 = true;
        presenter.pause();
    }

    @Override
    public void r1() {
        R_2 = true;
        try {
            // The host must implement EvviNorHost. A ClassCastException from onViewReady is also
            // rethrown with this same message.
            EvviNorHost mEvviNor = (EvviNorHost) I0();
            mEvviNor.setCurrentFragment(this);
            onViewReady(((BaseViewHolder) viewHolder).binding);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FragmentInterface");
        }
        // Resumed only after onViewReady has run with the binding.
        presenter.resume();
    }

    public void onViewReady(final View view) {
    }
}
