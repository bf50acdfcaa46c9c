/*
 * Serves the video player's platform channels. Attaching to the engine stores the context,
 * messenger and texture registry, then registers one handler per name in OPERATIONS; each handler
 * is a PlayerMessageHandler given that operation's index. Incoming arguments are decoded first:
 * the create channel's list becomes a PlaybackConfig, and Integer values elsewhere become Long.
 * create makes a surface texture, an event channel named after the texture id and a PlayerInstance
 * that shares the one options object, and stores the player under that id. Detaching removes every
 * handler, disposes all players and empties the map; create relies on attach having set the
 * registry and messenger.
 */
package player;

import android.content.Context;
import android.util.LongSparseArray;

import channel.EventStream;
import channel.Messenger;

import engine.EngineBinding;
import engine.EnginePlugin;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import messaging.BinaryMessenger;

/** The app's video_player plugin: players keyed by their texture id, one pigeon-style channel per operation. */
public final class PlayerManager implements EnginePlugin {

    /**
     * Each channel name is this prefix followed by an operation name, e.g. CHANNEL + "play"; the
     * trailing dot is what separates the two.
     */
    public static final String CHANNEL = "dev.flutter.pigeon.video_player_android.AndroidVideoPlayerApi.";

    /** The operations in PlayerMessageHandler's order; "pause" is its default case. */
    public static final String[] OPERATIONS = {"initialize", "setMixWithOthers", "create", "dispose", "setLooping",
            "setVolume", "setPlaybackSpeed", "play", "position", "seekTo", "pause"};

    /**
     * Keyed by the surface texture id that create returns, which getPlayer looks up again.
     */
    public final LongSparseArray<PlayerInstance> players = new LongSparseArray<>();

    /**
     * Passed by reference to every PlayerInstance that create makes, so all players share this one
     * object.
     */
    public final PlayerOptions options = new PlayerOptions();

    /**
     * Set only by onAttachedToEngine, as are messenger and textureRegistry; all three are null
     * before it.
     */
    private Context context;

    private BinaryMessenger messenger;

    private TextureRegistry textureRegistry;

    public final Long create(PlaybackConfig config) {
        // The texture id serves as the player id and as the event channel's suffix, e.g. id 7
        // gives "flutter.io/videoPlayer/videoEvents7".
        TextureRegistry.SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
        EventStream eventChannel = new EventStream((Messenger) messenger, "flutter.io/videoPlayer/videoEvents" + entry.id());
        PlayerSourceFactory source = new PlayerSourceFactory(config.uri, config.uri.startsWith("rtsp://") ? 1 : 0);
        // The player is stored before the id is returned, so a call that uses the id after
        // create's reply finds it.
        players.put(entry.id(), new PlayerInstance(context, eventChannel, entry, source, options));
        return entry.id();
    }

    /**
     * LongSparseArray.get returns null for an id with no player, e.g. after detach cleared the
     * map.
     */
    public final PlayerInstance getPlayer(Long id) {
        return players.get(id);
    }

    @Override
    public final void onAttachedToEngine(EngineBinding binding) {
        context = binding.applicationContext;
        messenger = binding.binaryMessenger;
        textureRegistry = binding.textureRegistry;
        // The loop index is the operation code PlayerMessageHandler receives, so the order of
        // OPERATIONS must match its codes; index 2 is "create".
        for (int operation = 0; operation < OPERATIONS.length; operation++) {
            PlayerMessageHandler handler = new PlayerMessageHandler(this, operation);
            // Only create's arguments are decoded into a PlaybackConfig; on every other channel,
            // Integer arguments become Long.
            boolean create = operation == 2;
            messenger.setMessageHandler(CHANNEL + OPERATIONS[operation],
                    (message, reply) -> handler.handleMessage(decode(message, create), reply));
        }
    }

    @Override
    public final void onDetachedFromEngine(EngineBinding binding) {
        // Passing null as the handler removes the channel's handler.
        for (String operation : OPERATIONS) {
            messenger.setMessageHandler(CHANNEL + operation, null);
        }
        // valueAt walks the map by position; the map is cleared only after every player has been
        // disposed.
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).dispose();
        }
        players.clear();
    }

    /**
     * The arguments as the pigeon codec hands them to the handler: ints as Long, and a create's PlaybackConfig
     * built from its list [uri, mimeType, licenseUrl, drmScheme, headers, drmConfig] (drmConfig is not read).
     */
    private static ArrayList decode(Object message, boolean create) {
        // A message without arguments reaches the handler as null, not as an empty list.
        if (message == null) {
            return null;
        }
        ArrayList args = new ArrayList();
        // In a create message every element is cast to a field list, so all of its arguments must
        // be such lists; e.g. [[uri, null, null, null, {}, null]] gives one PlaybackConfig.
        for (Object arg : (List) message) {
            if (create) {
                List fields = (List) arg;
                PlaybackConfig config = new PlaybackConfig();
                config.uri = (String) fields.get(0);
                config.mimeType = (String) fields.get(1);
                config.licenseUrl = (String) fields.get(2);
                config.drmScheme = (String) fields.get(3);
                config.headers = (Map) fields.get(4);
                arg = config;
            } else if (arg instanceof Integer) {
                arg = Long.valueOf((Integer) arg);
            }
            args.add(arg);
        }
        return args;
    }
}
