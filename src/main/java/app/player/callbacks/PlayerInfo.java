/*
 * An immutable wrapper around one media3 Timeline.
 */
package app.player.callbacks;

import androidx.media3.common.Timeline;

/** The player's current timeline; DEFAULT while there is none. */
public final class PlayerInfo {

    /**
     * A shared instance holding Timeline.EMPTY, so callers can test timeline.isEmpty instead of
     * checking for null.
     */
    public static final PlayerInfo DEFAULT = new PlayerInfo(Timeline.EMPTY);

    public final Timeline timeline;

    public PlayerInfo(Timeline timeline) {
        this.timeline = timeline;
    }
}
