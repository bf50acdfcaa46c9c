package app.player.controls;

import util.ViewUtils;
import app.player3.PlaybackError;
import playback.PlaybackListener;

public final class PlayerErrorLogger implements PlaybackListener {
    @Override
    public final void onPlayerError(PlaybackError error) {
        ViewUtils.checkParameterNotNull(error, "error");
        error.printStackTrace();
    }
}
