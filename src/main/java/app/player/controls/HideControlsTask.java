/*
 * A Runnable that, when run, calls cancelAutoHide on the control view it was given at
 * construction; the Kotlin null check throws first if that view is null.
 */
package app.player.controls;

import com.ralronia.aegis.ui.view.CalvaRixControlView;

import kotlin.jvm.internal.Intrinsics;

/** Hides the controls when the auto-hide delay has passed. */
public final class HideControlsTask implements Runnable {
    public final PlayerControlView controls;

    public HideControlsTask(CalvaRixControlView controls) {
        this.controls = controls;
    }

    @Override
    public final void run() {
        PlayerControlView controls = this.controls;
        Intrinsics.checkNotNullParameter(controls, "");
        controls.cancelAutoHide();
    }
}
