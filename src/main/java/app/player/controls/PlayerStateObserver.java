/*
 * Handles three kinds of live-data change, chosen by kind: fullscreen on or off (kind 0), the
 * control panel's visibility (kind 1), and cast availability (any other kind). Both the target and
 * the changed value are cast according to kind. A caller must therefore pair each kind with the
 * matching target and value types, or onChanged throws ClassCastException. Kinds 0 and 1 expect a
 * PlayerControlView as target, and the rest expect a CalvaRixUiFragment.
 */
package app.player.controls;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import app.support.ResourceHolder;
import media.CalvaRixUiFragment;
import kotlin.jvm.internal.Intrinsics;

// kind selects which of three observers this instance acts as
public final class PlayerStateObserver implements Observer {
    public final int kind;
    public final Object target;

    public PlayerStateObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object arg) {
        Object target = this.target;
        boolean isFullscreen;
        switch (kind) {
            case 0:
                {
                    PlayerControlView controlView = (PlayerControlView) target;
                    isFullscreen = (Boolean) arg;
                    Intrinsics.checkNotNullParameter(controlView, "");
                    // In fullscreen, the last insets held by insetsLiveData are reapplied, and if
                    // it holds none yet, nothing changes. Leaving fullscreen always sets all four
                    // insets to zero.
                    if (isFullscreen) {
                        int[] insets = controlView.insetsLiveData.getValue();
                        if (insets != null) {
                            controlView.applyInsets(insets);
                            return;
                        }
                        return;
                    }
                    controlView.applyInsets(new int[] { 0, 0, 0, 0 });
                    return;
                }
            case 1:
                PlayerControlView controlView = (PlayerControlView) target;
                int visibility = (Integer) arg;
                String colorHex;
                Intrinsics.checkNotNullParameter(controlView, "");
                View controlPanelParent = controlView.controlParent;
                // Both branches need controlPanelParent to be set. When it is null, the Kotlin
                // helper throws UninitializedPropertyAccessException, and the throw null after it
                // is never reached.
                if (visibility == View.VISIBLE) {
                    if (controlPanelParent != null) {
                        colorHex = "";
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                } else {
                    if (controlPanelParent != null) {
                        colorHex = "";
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                }
                controlPanelParent.setBackgroundColor(Color.parseColor(colorHex));
                View controlPanel = controlView.controlPanel;
                if (controlPanel != null) {
                    // The value goes straight to setVisibility, so arg must be one of the
                    // View.VISIBLE, INVISIBLE or GONE constants.
                    controlPanel.setVisibility(visibility);
                    ControllerVisibilityListener listener = controlView.controllerVisibilityListener;
                    if (listener != null) {
                        // The listener is cast to ResourceHolder and its target to
                        // CalvaRixUiFragment, so any other listener type throws ClassCastException
                        // here.
                        ResourceHolder holder = (ResourceHolder) listener;
                        Log.i("CalvaRixUIFragment", "controller visibility " + visibility);
                        Boolean expected = Boolean.FALSE;
                        Boolean fullscreenMode;
                        try {
                            fullscreenMode = Boolean.TRUE;
                        } catch (Exception e) {
                            fullscreenMode = Boolean.FALSE;
                        }
                        if (expected.equals(fullscreenMode) && visibility != View.VISIBLE) {
                            CalvaRixUiFragment fragment = (CalvaRixUiFragment) holder.target;
                            fragment.updateSystemUi();
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("controlPanel");
                throw null;
            default:
                // Any kind other than 0 or 1 lands here and passes the Boolean flag on to the
                // fragment's control view.
                CalvaRixUiFragment fragment = (CalvaRixUiFragment) target;
                Boolean isCastAvailable = (Boolean) arg;
                fragment.controlView.setCastVisibility(isCastAvailable);
                return;
        }
    }
}
