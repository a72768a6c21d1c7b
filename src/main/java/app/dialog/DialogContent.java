/*
 * Base for the dialog bodies that PopupDialogFragment shows. The constructor loads three typefaces
 * and copies the inflater, container and callback from the fragment. It then runs the subclass's
 * buildContent and publishes the rootView that method built as view.
 */
package app.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public abstract class DialogContent {
    public PopupDialogFragment dialog;
    public LayoutInflater inflater;
    public ViewGroup container;
    public PopupDialogFragment.DialogCallback listener;
    public Typeface titleFont, bodyFont, iconFont;
    public int layoutId;
    public TextView titleView, contentView;
    public View rootView;
    /** The built body, set from rootView once buildContent has run; PopupDialogFragment shows it. */
    public View view;

    public DialogContent(int layoutId, PopupDialogFragment dialog) {
        // The fonts are loaded before buildContent because every subclass applies them inside that
        // call.
        titleFont = AppUtils.getTypefaceForStyle(Typeface.BOLD);
        bodyFont = AppUtils.getTypefaceForStyle(Typeface.NORMAL);
        iconFont = AppUtils.getTypefaceForStyle(Typeface.ITALIC);

        this.inflater = dialog.inflater;
        this.container = dialog.container;
        // The callback is copied once here, so one the fragment gets after construction is never
        // seen by the click handlers.
        this.listener = dialog.callback;
        this.layoutId = layoutId;
        this.dialog = dialog;
        // Runs from inside the super constructor, before any subclass constructor body or field
        // initializer. buildContent may rely only on the fields set above, and it must assign
        // rootView, which is copied on the next line.
        buildContent();
        view = rootView;
    }

    public abstract void buildContent();

    public Bundle getArgs()
    {
        // Subclasses read "title" and "content" from this Bundle; Bundle.getString returns null
        // for a missing key, which the TextViews then show as empty.
        return dialog.getArguments();
    }

    public boolean isShowing() {
        // The timed dialogs use this check so their delayed dismissal does nothing once a button
        // has already closed the fragment.
        return dialog.isVisible();
    }
}
