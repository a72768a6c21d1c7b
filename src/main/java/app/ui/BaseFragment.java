/*
 * Base for fragments that pair a view holder, a presenter and a host callbacks object. onAttach
 * casts the attaching context to the callbacks type. onCreateView builds the view holder, inflates
 * its view and then creates the presenter. onResume makes the host record this fragment as
 * current, runs onViewReady and resumes the presenter, while onPause and onDestroy forward to the
 * presenter when one exists. Dialog helpers show a MessageDialogFragment only while the fragment
 * is attached and is the host's current fragment, and error popups also queue an analytics event.
 */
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
import app.presenter.EventSource;
import app.presenter.Presenter;
import views.BaseViewHolder;
import views.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses override createViewHolder and createPresenter to supply concrete types; the defaults
 * return a BaseViewHolder and an EventSource wired to its events, with unchecked casts to the type
 * parameters.
 */
public abstract class BaseFragment<TPresenter extends Presenter, TViewHolder extends ViewHolder, TCallbacks extends Callbacks>
        extends androidx.fragment.app.Fragment {
    public static final int STATE_NONE = 0;

    /**
     * Set in onCreateView only when the view holder returns a view; otherwise it keeps its
     * previous value, null at first.
     */
    public TPresenter presenter;
    public TViewHolder viewHolder;
    /**
     * Assigned in onAttach; stays null if the context isn't a Callbacks, since that cast failure
     * is swallowed.
     */
    public TCallbacks callbacks;
    @Deprecated
    public MessageDialogFragment childFragment;

    @Deprecated
    public void refreshUi() {
        // When getActivity() is null nothing is scheduled.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new DeferredUiTask(this, 9));
    }

    /**
     * Does nothing when not attached to an activity or when child is null;
     * dismissAllowingStateLoss lets the dismissal go ahead even after the host has saved its
     * state.
     */
    public void dismissChild(MessageDialogFragment child) {
        if (getActivity() == null) {
            return;
        }
        if (child != null) {
            child.dismissAllowingStateLoss();
        }
    }

    @Deprecated
    public CAInstallationActivity getCaActivity() {
        if (getActivity() != null) {
            // Throws ClassCastException if the host activity is any other type.
            return (CAInstallationActivity) getActivity();
        }
        return null;
    }

    public String getStringSafe(int stringID) {
        // Returns "" instead of a lookup when getActivity() is null or the fragment is detached, so
        // callers never get null.
        if (getActivity() == null || isDetached()) {
            return "";
        }
        // Looks the string up through the application context rather than through this fragment.
        return AppUtils.getLocalizedString(PelvilorApplication.appContext, stringID);
    }

    public int getDefaultMode() {
        return 1;
    }

    /**
     * Reads the view holder's events, so it must run after createViewHolder. onCreateView keeps
     * that order.
     */
    public TPresenter createPresenter() {
        return (TPresenter) new EventSource<>(((BaseViewHolder) viewHolder).events);
    }

    public TViewHolder createViewHolder() {
        return (TViewHolder) new BaseViewHolder<>();
    }

    /**
     * Returns null when getActivity() is null, this isn't the host's current fragment, it is
     * detached, or showing throws IllegalStateException.
     */
    public MessageDialogFragment createDialog(final String title, final String message, final int icon, MessageDialogFragment.OnResultListener mOnResultListener) {
        boolean enabled = false;

        // All three conditions must hold; callbacks must already be set by onAttach, and its
        // current fragment is compared by identity with this one.
        if (getActivity() != null && callbacks.getCurrentFragment() == this && !isDetached()) {
            enabled = true;
        }

        if (!enabled) {
            return null;
        }

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.createDialogWithListener(title, message, icon, mOnResultListener);
        try {
            // The tag is the current time in milliseconds, so dialogs shown at different moments
            // get different tags.
            messageDialogFragment.show(getFragmentManager(), Long.toString(System.currentTimeMillis()));
            return messageDialogFragment;
        } catch (IllegalStateException e) {
            e.toString();
            return null;
        }
    }

    @Deprecated
    public void showMessage(final String message, final int category) {
        if (getActivity() == null) {
            return;
        }
        // Runs on the UI thread, whichever thread calls it; nothing happens when not attached to
        // an activity.
        getActivity().runOnUiThread(new AlertDialogShower(this, message, category));
    }

    @Deprecated
    public void showTitledMessage(final String title, final String message, final int category) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new TitledMessageShower(this, title, message, category));
    }

    public MessageDialogFragment showErrorPopup(final String title, final String message, final int category, final MessageDialogFragment.OnResultListener mOnResultListener) {
        final JSONObject properties = new JSONObject();
        try {
            // Example: title "Error" and message "Timeout" give action "Error-Timeout"; if put
            // fails, properties stays empty and is still sent.
            properties.put("action", title + "-" + message);
        } catch (JSONException ignored) {

        }

        MetadataUploader metadataUploader = MetadataUploader.instance;
        // The event is queued before the dialog is attempted, so it is recorded even when
        // createDialog returns null.
        metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("error_popup", properties), true);

        // Returns whatever createDialog returns, so null whenever the dialog couldn't be shown.
        return createDialog(title, message, category, mOnResultListener);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The unchecked cast only checks the Callbacks bound, so a context of another
            // Callbacks type is accepted here.
            this.callbacks = (TCallbacks) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        viewHolder = createViewHolder();
        final View inflatedView = viewHolder.createView(inflater, container);
        // A null view leaves presenter unchanged, which is why onPause, onResume and
        // onDestroy check for null.
        if (inflatedView != null) {
            ((BaseViewHolder) viewHolder).view = inflatedView;
            // Created after view is set because the default presenter reads the view holder's
            // events.
            presenter = createPresenter();
        } else {
            ((BaseViewHolder) viewHolder).view = null;
            return null;
        }
        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The host must implement EvviNorHost. A ClassCastException from onViewReady is also
            // rethrown with this same message.
            EvviNorHost mEvviNor = (EvviNorHost) getActivity();
            // Done before onViewReady, so the host already holds this fragment as current when
            // subclass setup runs.
            mEvviNor.setCurrentFragment(this);
            onViewReady(((BaseViewHolder) viewHolder).view);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FragmentInterface");
        }
        // Resumed only after onViewReady has run with the view.
        if (presenter != null) {
            presenter.resume();
        }
    }

    /**
     * Hook for subclasses, called on every resume with the view holder's view, which is null when
     * onCreateView returned null.
     */
    public void onViewReady(final View view) {
    }
}
