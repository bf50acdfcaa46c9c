/*
 * A runnable that tells every initialization listener of the fragment behind the given init
 * listener that the player is ready. It passes along the player and shouldLoad, and returns early
 * while the fragment's initializer is changing configurations.
 */
package jobs;

import com.ralronia.aegis.player.CalvaRixSupportFragment;

import app.player.callbacks.InitializationListener;
import app.player.callbacks.Player;
import app.player.callbacks.VdoInitListener;

/**
 * Kind 2: tells CalvaRixSupportFragment's initialization listeners that the player is ready, unless
 * the activity is being recreated for a configuration change.
 */
public final class PlayerTask implements Runnable {

    public final VdoInitListener listener;

    public final Player player;

    public final boolean shouldLoad;

    public final int kind;

    public PlayerTask(VdoInitListener listener, Player player, boolean shouldLoad, int kind) {
        this.listener = listener;
        this.player = player;
        this.shouldLoad = shouldLoad;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The owner must be a CalvaRixSupportFragment; any other owner makes this cast throw
        // ClassCastException.
        CalvaRixSupportFragment fragment = (CalvaRixSupportFragment) listener.owner;
        // A null initializer counts as not changing configurations, so the listeners are notified.
        if (fragment.initializer != null && fragment.initializer.isChangingConfigurations()) {
            return;
        }
        // Each listener receives the same fragment, player and shouldLoad, in the list's iteration
        // order.
        for (InitializationListener callback : fragment.initListeners) {
            callback.onInitializationSuccess(fragment, player, shouldLoad);
        }
    }
}
