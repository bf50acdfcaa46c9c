/*
 * Has one callback with no arguments and no result; the implementer decides how playback moves to
 * the cast device.
 */
package castui;

/** What the player screen does when the cast overlay's "play on cast" prompt is tapped. */
public interface CastVideoPlayerListener {
    void onPlayOnCast();
}
