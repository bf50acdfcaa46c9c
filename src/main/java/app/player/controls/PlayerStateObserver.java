package app.player.controls;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.d0_2;

import app.support.ResourceHolder;
import media.CalvaRixUiFragment;
import util.ViewUtils;

// kind selects which of three observers this instance acts as
public final class PlayerStateObserver implements d0_2 {
    public final int kind;
    public final Object target;

    public PlayerStateObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(Object arg) {
        Object target = this.target;
        boolean isInsetsEnabled;
        switch (kind) {
            case 0:
                {
                    PlayerControlView controlView = (PlayerControlView) target;
                    isInsetsEnabled = (Boolean) arg;
                    ViewUtils.checkNotNullParameter(controlView, "");
                    if (isInsetsEnabled) {
                        Object value = controlView.insetsLiveData.e;
                        int[] insets = (int[]) (value != b0_2.k ? value : null);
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
                ViewUtils.checkNotNullParameter(controlView, "");
                View controlPanelParent = controlView.controlParent;
                if (visibility == View.VISIBLE) {
                    if (controlPanelParent != null) {
                        colorHex = "";
                    } else {
                        ViewUtils.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                } else {
                    if (controlPanelParent != null) {
                        colorHex = "";
                    } else {
                        ViewUtils.throwUninitializedPropertyAccessException("controlPanelParent");
                        throw null;
                    }
                }
                controlPanelParent.setBackgroundColor(Color.parseColor(colorHex));
                View controlPanel = controlView.controlPanel;
                if (controlPanel != null) {
                    controlPanel.setVisibility(visibility);
                    ControllerVisibilityListener listener = controlView.controllerVisibilityListener;
                    if (listener != null) {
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
                            int defaultFlags = CalvaRixUiFragment.DEFAULT_FLAGS;
                            fragment.updateSystemUi();
                        }
                    }
                    return;
                }
                ViewUtils.throwUninitializedPropertyAccessException("controlPanel");
                throw null;
            default:
                CalvaRixUiFragment fragment = (CalvaRixUiFragment) target;
                Boolean isCastAvailable = (Boolean) arg;
                fragment.controlView.setCastVisibility(isCastAvailable);
                return;
        }
    }
}
