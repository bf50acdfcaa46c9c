/*
 * Bundles a playback speed with a media time and a track position so the three travel together as
 * one value.
 */
package app.media;

import app.mediacore.PlaybackSpeed;

public final class TimedResult {

    public final PlaybackSpeed speed;
    public final long mediaTimeUs;
    public final long trackPositionUs;

    public TimedResult(PlaybackSpeed speed, long mediaTimeUs, long trackPositionUs) {
        this.speed = speed;
        this.mediaTimeUs = mediaTimeUs;
        this.trackPositionUs = trackPositionUs;
    }
}
