/*
 * Drives a contextual action mode shown in a toolbar host's context view, keeping a MenuBuilder
 * and forwarding its events to an ActionModeCallback. Changes to the title, subtitle, custom view
 * and title-optional flag are written straight into the host's context view. The host's activeMode
 * field gates the lifecycle: invalidate and finish act only while this instance is the active
 * mode. finish clears that field and the callback, so later menu clicks and mode changes do
 * nothing.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import menus.MenuBuilder;
import menus.MenuCallback;

import binder.ActionPresenter;

import java.lang.ref.WeakReference;

import actionview.ActionModeBase;
import actionview.ActionModeCallback;
import actionview.ModeMenuInflater;

public final class ToolbarActionMode extends ActionModeBase implements MenuCallback {
    public final ToolbarHost actionBar;
    public final Context context;
    public ActionModeCallback callback;
    public final MenuBuilder menu;

    /**
     * Held weakly, so getCustomView returns null once the view has been collected, and also before
     * any view has been set.
     */
    public WeakReference customViewRef;

    public ToolbarActionMode(ToolbarHost actionBar, Context context, ActionModeCallback callback) {
        this.actionBar = actionBar;
        this.context = context;
        this.callback = callback;

        // The menu reports item clicks and mode changes back to this instance through its callback
        // field.
        MenuBuilder menu = new MenuBuilder(context);
        menu.mode = 1;
        this.menu = menu;
        this.menu.callback = this;
    }

    @Override
    public final void finish() {
        ToolbarHost actionBar = this.actionBar;
        // Repeated calls, or calls on a mode that has since been replaced, return here because
        // activeMode no longer points to this instance.
        if (actionBar.activeMode != this) return;

        boolean keepPrimary = actionBar.keepPrimary;
        boolean keepSecondary = actionBar.keepSecondary;
        // When the host asks to keep either state, destruction is deferred: the host stores this
        // mode and its callback for later instead of onDestroyActionMode being called now.
        if (keepPrimary || keepSecondary) {
            actionBar.deferredMode = this;
            actionBar.deferredCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        // Clearing the callback makes onMenuItemClicked return false and onMenuModeChange return
        // early from this point on.
        this.callback = null;
        actionBar.setContentVisible(false);
        ActionBarContextView contextView = actionBar.contextView;
        if (contextView.H == null) {
            contextView.e();
        }
        actionBar.overlay.setHideOnContentScrollEnabled(actionBar.hideOnScroll);
        // With activeMode cleared, later invalidate and finish calls on this instance do nothing.
        actionBar.activeMode = null;
    }

    @Override
    public final View getCustomView() {
        WeakReference ref = this.customViewRef;
        return ref != null ? ((View) ref.get()) : null;
    }

    @Override
    public final Menu getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new ModeMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.actionBar.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.actionBar.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        if (this.actionBar.activeMode != this) return;

        MenuBuilder menu = this.menu;
        // beginDispatch and endDispatch are paired in try/finally, so the menu leaves dispatch
        // mode even if onPrepareActionMode throws.
        menu.beginDispatch();
        try {
            this.callback.onPrepareActionMode(this, menu);
        } finally {
            menu.endDispatch();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.actionBar.contextView.P;
    }

    @Override
    public final boolean onMenuItemClicked(MenuBuilder menu, MenuItem item) {
        ActionModeCallback callback = this.callback;
        return callback != null && callback.onActionItemClicked(this, item);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        if (this.callback == null) return;

        // A menu change re-runs the prepare callback, then calls dismissPopups on the
        // ActionPresenter read from the context view when one is present.
        invalidate();
        ActionPresenter presenter = this.actionBar.contextView.A;
        if (presenter != null) {
            presenter.dismissPopups();
        }
    }

    @Override
    public final void setCustomView(View view) {
        this.actionBar.contextView.setCustomView(view);
        this.customViewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(CharSequence title) {
        this.actionBar.contextView.setSubtitle(title);
    }

    @Override
    public final void setSubtitleRes(int resId) {
        // Resources are resolved through the host's context, not the context this mode was created
        // with.
        this.setSubtitle(this.actionBar.context.getResources().getString(resId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.actionBar.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // The flag is kept on the base class and also pushed to the context view. isTitleOptional
        // reads it back from the view, not from this field.
        super.titleOptional = titleOptional;
        ToolbarHost topBar = this.actionBar;
        topBar.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final void setTitleRes(int resId) {
        // The string is resolved through the host's context, as in setSubtitleRes.
        setTitle(this.actionBar.context.getResources().getString(resId));
    }
}
