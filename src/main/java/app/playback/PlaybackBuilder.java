/*
 * Mutable builder for PlaybackSpec. The no-argument constructor seeds start, end and maximum speed
 * with fixed sentinel values, and build() passes the builder itself to PlaybackSpec.
 */
package app.playback;

public final class PlaybackBuilder {
    public long startUs;
    public float maxSpeed;
    public long endUs;

    public PlaybackBuilder() {
        this.startUs = -9223372036854775807L;
        this.maxSpeed = -3.4028235E38F;
        this.endUs = -9223372036854775807L;
    }

    public final PlaybackSpec build() {
        return new PlaybackSpec(this);
    }

    // Leaves every field at its default value.
    public PlaybackBuilder(
        int marker) {
    }
}
