/*
 * Prints each player error to standard error through its string form and does nothing else with
 * it.
 */
package app.player.controls;

import kotlin.jvm.internal.Intrinsics;
import app.player3.PlaybackError;
import playback.PlaybackListener;

public final class PlayerErrorLogger implements PlaybackListener {
    @Override
    public final void onPlayerError(PlaybackError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        System.err.println(error);
    }
}
