/*
 * Forwards each picture-in-picture change to the player view's control view, so the controls learn
 * the new mode.
 */
package pip;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import calvarix.flutter.CalvaRixUiPlatformView;

/** Kind 2: the player view's controls follow the activity in and out of picture-in-picture. */
public final class PipModeListener implements Consumer<PictureInPictureModeChangedInfo> {

    public final int kind;

    public final CalvaRixUiPlatformView view;

    public PipModeListener(int kind, CalvaRixUiPlatformView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void accept(PictureInPictureModeChangedInfo info) {
        // The fragment or its control view may not exist yet or any more; the change is then
        // dropped and not replayed later.
        if (view.playerFragment != null && view.playerFragment.controlView != null) {
            view.playerFragment.controlView.setPictureInPictureMode(info.isInPictureInPictureMode());
        }
    }
}
