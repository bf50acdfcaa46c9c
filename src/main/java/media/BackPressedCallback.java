/*
 * A back callback that leaves fullscreen if the fragment is in it, and otherwise passes Back on.
 */
package media;

import androidx.activity.OnBackPressedCallback;

/** The player screen's Back: in fullscreen it leaves fullscreen; otherwise Back goes on to the activity. */
public final class BackPressedCallback extends OnBackPressedCallback {

    public final CalvaRixUiFragment fragment;

    public BackPressedCallback(CalvaRixUiFragment fragment) {
        // Enabled from construction, so it intercepts Back as soon as it is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        if (fragment.isFullscreen) {
            fragment.setFullscreen(false);
            return;
        }
        // Disabling first keeps the dispatcher from calling this callback again and looping.
        // Re-enabling afterwards restores interception for the next Back.
        setEnabled(false);
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
