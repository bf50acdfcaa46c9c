/*
 * Forwards platform audio routing changes to RoutingHandler's static handler, passing the owning
 * handler along with the AudioRouting that changed.
 */
package app.media;

import android.media.AudioRouting;

public final class RoutingChangeListener implements AudioRouting.OnRoutingChangedListener {

    public final RoutingHandler owner;

    public RoutingChangeListener(RoutingHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onRoutingChanged(AudioRouting audioRouting) {
        RoutingHandler.handleRoutingChange(this.owner, audioRouting);
    }
}
