/*
 * Handles attach and detach for three view helpers picked by kind. Kinds 0 and 1 remove a popup's
 * global layout listener from its tree observer on detach and then unregister themselves. Kind 2
 * adds a touch exploration listener to the accessibility manager on attach and removes one on
 * detach. The same object is the view's attach state listener, so both events see the same kind
 * and target.
 */
package app.handlers;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import accessibility.TouchExplorationListenerWrapper;

import listeners.ActionCallback;

import views.ViewRegistry;

import widget.TouchExplorationView;

import java.util.WeakHashMap;

public final class AttachStateListenerLibraryCases {

    public final void onViewAttachedToWindow(View view) {
        AccessibilityManager accessibilityManager;
        // Kinds 0 and 1 do nothing on attach. They only unregister their layout listener on
        // detach.
        switch (this.kind) {
            case 0:
            case 1:
                break;
            case 2:
                TouchExplorationView iconLayout = (TouchExplorationView) this.target;
                // triggers class initialization
                int marker = TouchExplorationView.INIT_MARKER;
                if (iconLayout.touchExplorationListener != null && (accessibilityManager = iconLayout.accessibilityManager) != null) {
                    WeakHashMap weakHashMap = ViewRegistry.viewMap;
                    // Adds the accessibility listener only if the view is still attached when this
                    // runs, and only when both the callback and the manager are present.
                    if (iconLayout.isAttachedToWindow()) {
                        ActionCallback callback = iconLayout.touchExplorationListener;
                        accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
                        break;
                    }
                }
                break;
        }
    }

    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                CascadingPopup cascadingPopup = (CascadingPopup) this.target;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                // A popup with no stored observer has nothing to remove, but still unregisters
                // itself below.
                if (viewTreeObserver != null) {
                    // A dead observer cannot remove listeners, so the view's current observer
                    // replaces it first.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = view.getViewTreeObserver();
                    }
                    // removeGlobalOnLayoutListener is the older name of
                    // removeOnGlobalLayoutListener and does the same.
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.globalLayoutListener);
                }
                // One-shot: the listener unregisters itself on the first detach.
                view.removeOnAttachStateChangeListener(this);
                break;
            case 1:
                StandardPopup standardPopup = (StandardPopup) this.target;
                ViewTreeObserver viewTreeObserver2 = standardPopup.treeObserver;
                // Same steps as kind 0, on StandardPopup's own observer and listener.
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        standardPopup.treeObserver = view.getViewTreeObserver();
                    }
                    standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                break;
            case 2:
                // Unlike kinds 0 and 1, kind 2 stays registered, so it handles every later attach
                // and detach.
                TouchExplorationView iconLayout = (TouchExplorationView) this.target;
                // triggers class initialization
                int marker = TouchExplorationView.INIT_MARKER;
                // Removes a wrapper around the same callback that was wrapped on attach.
                ActionCallback callback = iconLayout.touchExplorationListener;
                // Without a callback or a manager, detach does nothing, just as attach added
                // nothing in that case.
                if (callback != null) {
                    AccessibilityManager accessibilityManager = iconLayout.accessibilityManager;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(callback));
                        break;
                    }
                }
                break;
        }
    }
}
