/*
 * An ActionMode that keeps its title, subtitle and custom view on an ActionBarContextView and its
 * items in a MenuBuilder. Menu events are forwarded to an ActionMode.Callback. The MenuBuilder
 * reports item selection and mode changes back to this object, which passes them to the callback's
 * onActionItemClicked and onPrepareActionMode. finish calls onDestroyActionMode at most once.
 */
package g;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class d_2 extends ActionMode implements MenuBuilder.Callback {

    public Context q;
    public ActionBarContextView r;
    public ActionMode.Callback s;
    /**
     * Weak, so this mode does not keep the custom view alive; getCustomView returns null once the
     * view is collected.
     */
    public WeakReference<View> t;
    /**
     * Set by finish and never cleared, so a second finish call returns at once.
     */
    public boolean u;
    public MenuBuilder v;

    public d_2(Context context, ActionBarContextView actionBarContextView, ActionMode.Callback callback, boolean z) {
        this.q = context;
        this.r = actionBarContextView;
        this.s = callback;
        // The menu is built with the context view's context rather than q, the same context
        // getMenuInflater uses.
        MenuBuilder menu = new MenuBuilder(actionBarContextView.getContext());
        menu.setDefaultShowAsAction(1);
        this.v = menu;
        // Registering this object routes the menu's selection and mode-change events to the two
        // MenuBuilder.Callback methods below.
        menu.setCallback(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return s.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Re-prepares the menu through the callback before the context view shows its overflow
        // menu.
        invalidate();
        this.r.showOverflowMenu();
    }

    @Override
    public void finish() {
        if (this.u) {
            return;
        }
        this.u = true;
        this.r.sendAccessibilityEvent(32);
        this.s.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.t;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.v;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is created on each call.
        return new SupportMenuInflater(this.r.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.r.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.r.getTitle();
    }

    @Override
    public void invalidate() {
        // Hands the same MenuBuilder returned by getMenu to the callback for updating.
        s.onPrepareActionMode(this, this.v);
    }

    @Override
    public boolean isTitleOptional() {
        return this.r.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        this.r.setCustomView(view);
        this.t = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // Resource ids are resolved with q, the context passed to the constructor.
        this.r.setSubtitle(this.q.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.r.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        this.r.setTitle(this.q.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.r.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean z) {
        // The base class keeps the hint, and the context view also receives it; isTitleOptional
        // reads it back from the view.
        super.setTitleOptionalHint(z);
        this.r.setTitleOptional(z);
    }
}
