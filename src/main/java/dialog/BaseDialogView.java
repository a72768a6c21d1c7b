/*
 * Common base for the dialog bodies: each subclass inflates its own layout in createView and
 * styles it with the three fonts fixed here, for the host fragment that builds it.
 */
package dialog;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;

public abstract  class BaseDialogView {
    public final Typeface titleFont;
    public final Typeface contentFont;
    public final Typeface buttonFont;
    public ViewGroup container;
    public MessageDialogFragment host;

    public BaseDialogView(MessageDialogFragment host, ViewGroup container) {
        this.host = host;
        this.container = container;
        // Style numbers are 2 for titles, 1 for content and 0 for buttons; each instance resolves
        // all three once, in the constructor.
        titleFont = AppUtils.getTypefaceForStyle(2);
        contentFont = AppUtils.getTypefaceForStyle(1);
        buttonFont = AppUtils.getTypefaceForStyle(0);
    }

    public abstract View createView();
}
