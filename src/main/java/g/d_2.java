package g;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.e_2;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.c_2;

import java.lang.ref.WeakReference;

/**
 * Drives an ActionBarContextView: title, subtitle and custom view go to it, and its menu reports
 * back to this object.
 */
public class d_2 extends a_2 implements e_2.a_2 {

    public Context q;
    public ActionBarContextView r;
    public a_2.a_3 s;
    public WeakReference<View> t;
    public boolean u;
    public e_2 v;

    public d_2(Context context, ActionBarContextView actionBarContextView, a_2.a_3 callback, boolean z) {
        this.q = context;
        this.r = actionBarContextView;
        this.s = callback;
        // The menu is built from the view's context, while the resource ids below are resolved
        // with the context passed in.
        e_2 menu = new e_2(actionBarContextView.getContext());
        menu.l = 1;
        this.v = menu;
        menu.e = this;
    }

    @Override
    public boolean a(e_2 menu, MenuItem item) {
        // Item clicks go straight to the callback.
        return s.c(this, item);
    }

    @Override
    public void b(e_2 menu) {
        i();
        c_2 menuPresenter = this.r.r;
        if (menuPresenter != null) {
            menuPresenter.n();
        }
    }

    @Override
    public void c() {
        // u makes this run once; later calls do nothing.
        if (this.u) {
            return;
        }
        this.u = true;
        this.r.sendAccessibilityEvent(32);
        this.s.d(this);
    }

    @Override
    public View d() {
        // The custom view is held weakly, so this returns null when none is set or it was
        // collected.
        WeakReference<View> weakReference = this.t;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu e() {
        return this.v;
    }

    @Override
    public MenuInflater f() {
        return new g_2(this.r.getContext());
    }

    @Override
    public CharSequence g() {
        return this.r.getSubtitle();
    }

    @Override
    public CharSequence h() {
        return this.r.getTitle();
    }

    @Override
    public void i() {
        s.a(this, this.v);
    }

    @Override
    public boolean j() {
        return this.r.G;
    }

    @Override
    public void k(View view) {
        this.r.setCustomView(view);
        // A null view clears the stored reference.
        this.t = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void l(int resId) {
        this.r.setSubtitle(this.q.getString(resId));
    }

    @Override
    public void m(CharSequence subtitle) {
        this.r.setSubtitle(subtitle);
    }

    @Override
    public void n(int resId) {
        this.r.setTitle(this.q.getString(resId));
    }

    @Override
    public void o(CharSequence title) {
        this.r.setTitle(title);
    }

    @Override
    public void p(boolean z) {
        this.p = z;
        this.r.setTitleOptional(z);
    }
}
