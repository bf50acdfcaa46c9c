/*
 * publish stores the player and stop listener in static fields and starts VdoPlaybackService only
 * when the stored mode begins with CONTINUE_PLAYBACK. create copies those statics, together with
 * the mode, into a holder registered under a session id. release unregisters that holder, clears
 * the statics only if they still hold its player, and releases the player. create and publish lock
 * on the class, while release locks only its own instance.
 */
package playerkit;

import android.content.Context;
import android.content.Intent;

import androidx.media3.common.Player;

import app.player3.StopCommandListener;

import com.ralronia.aegis.player.internal.VdoPlaybackService;

import java.util.HashMap;

/**
 * What VdoPlaybackService plays: the SDK's current player (published by the player screen when it
 * plays), the listener the notification's Stop button tells, and the playback mode the settings
 * stored (prefs "com_ralronia_aegis_setting", "VDO_REQUESTED_PLAYBACK_MODE"). One holder per
 * service session id.
 */
public final class PlayerConfig {

    public static final String PREFS = "com_ralronia_aegis_setting";
    public static final String MODE_KEY = "VDO_REQUESTED_PLAYBACK_MODE";

    /**
     * Set by publish, cleared by release, and copied by create into each new holder.
     */
    public static Player currentPlayer;
    public static StopCommandListener currentStopListener;
    /**
     * Maps each session id to its holder; release removes the entry.
     */
    public static final HashMap<String, PlayerConfig> sessions = new HashMap<>();

    public final Player player;
    public final StopCommandListener notificationSource;
    public final String backPressBehavior;

    public PlayerConfig(Player player, StopCommandListener notificationSource, String backPressBehavior) {
        this.player = player;
        this.notificationSource = notificationSource;
        this.backPressBehavior = backPressBehavior;
    }

    public static synchronized PlayerConfig create(Context context, String sessionId) {
        // A missing mode is read as the empty string and stored unchanged as backPressBehavior.
        String mode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(MODE_KEY, "");
        // Copies the statics as they are now: a player published later does not change this
        // holder, and null is stored if nothing has been published yet.
        PlayerConfig config = new PlayerConfig(currentPlayer, currentStopListener, mode);
        // A second create with the same session id replaces the earlier holder in the map.
        sessions.put(sessionId, config);
        return config;
    }

    /** The service is done with the session: its player is released and no longer current. */
    public synchronized void release(Context context, String sessionId) {
        sessions.remove(sessionId);
        // A reference comparison: if another player was published after this session began, the
        // newer statics are kept.
        if (currentPlayer == player) {
            currentPlayer = null;
            currentStopListener = null;
        }
        // The player is released even when it is no longer the current one.
        player.release();
    }

    /**
     * The player screen publishes the player it plays; in a mode that continues playback in the
     * background the playback service is started to hold it in a media session.
     */
    public static synchronized boolean publish(Context context, Player player, StopCommandListener listener) {
        currentPlayer = player;
        currentStopListener = listener;
        String mode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(MODE_KEY, "");
        // The prefix match accepts both CONTINUE_PLAYBACK_ON_BACK_PRESS and
        // CONTINUE_PLAYBACK_ON_APP_EXIT. For DEFAULT or an unset mode, the method returns false
        // and starts nothing, although the player and listener are already published.
        if (!mode.startsWith("CONTINUE_PLAYBACK")) return false;
        context.startService(new Intent(context, VdoPlaybackService.class));
        return true;
    }
}
