/*
 * Wraps a single fixed reference to an AudioTrackSink.
 */
package app.media;

public final class OwnerRef {

    public final AudioTrackSink sink;

    public OwnerRef(AudioTrackSink sink) {
        this.sink = sink;
    }
}
