/*
 * State for one load: the requested item, its media info, a start flag, and the last reported
 * position and duration.
 */
package app.cast;

import app.player.callbacks.MediaItem;

import model.MediaInfo2;

public final class SessionState {

    public final MediaItem request;
    public MediaInfo2 info;
    public boolean startNotified;

    public long duration;
    public long position;

    public SessionState(MediaItem item) {
        request = item;
    }
}
