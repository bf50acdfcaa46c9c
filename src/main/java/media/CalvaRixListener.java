/*
 * Re-hides the system bars whenever they reappear while the fragment is fullscreen.
 */
package media;

import android.view.View;

/** The system bars came back while the player screen is in fullscreen: they are hidden again. */
public final class CalvaRixListener implements View.OnSystemUiVisibilityChangeListener {

    public final CalvaRixUiFragment fragment;

    public CalvaRixListener(CalvaRixUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A clear FULLSCREEN bit means the status bar is visible again; outside fullscreen the
        // change is left alone.
        if (fragment.isFullscreen && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            fragment.updateSystemUi();
        }
    }
}
