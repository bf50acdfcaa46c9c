/*
 * Dispatches incoming messages to a PlayerManager according to the operation code fixed at
 * construction, covering creating and disposing players, the mix-with-others option, and
 * per-player controls such as looping, volume, speed, position and seeking. Each message is an
 * ArrayList of arguments, the first usually a player id resolved through getPlayer. Every branch
 * replies exactly once through reply.send, with a list holding the result at index 0, or with the
 * list CommonUtils.wrapError builds from any Throwable raised inside the try block.
 */
package player;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import app.misc2.DataHolder;

import helpers.CommonUtils;

import java.util.ArrayList;

import messaging.MessageHandler;

public final class PlayerMessageHandler implements MessageHandler {

    /**
     * Selects the branch of handleMessage; values 0 to 9 have their own case and any other value,
     * negative included, falls through to pause.
     */
    public final int operation;

    public final PlayerManager api;

    public PlayerMessageHandler(PlayerManager api, int operation) {
        this.operation = operation;
        this.api = api;
    }

    @Override
    public final void handleMessage(Object message, DataHolder reply) {
        // Argument casts mostly happen before each try, so a message of the wrong shape throws out
        // of this method rather than producing an error reply.
        switch (this.operation) {
            case 0:
                {
                    ArrayList result = new ArrayList();
                    try {
                        // Disposes every player first and clears the collection only after the
                        // loop, because the loop walks it by index with valueAt.
                        for (int i = 0; i < api.players.size(); i++) {
                            api.players.valueAt(i).dispose();
                        }
                        api.players.clear();
                        // A null at index 0 signals success with no value.
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 1:
                {
                    ArrayList result = new ArrayList();
                    Boolean mixWithOthers = (Boolean) ((ArrayList) message).get(0);
                    try {
                        // Only stores the option on api.options; nothing here applies it to
                        // players already created.
                        api.options.mixWithOthers = mixWithOthers;
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 2:
                {
                    ArrayList result = new ArrayList();
                    PlaybackConfig config = (PlaybackConfig) ((ArrayList) message).get(0);
                    try {
                        // Replies with whatever create returns for the config, at index 0.
                        result.add(0, api.create(config));
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 3:
                {
                    ArrayList result = new ArrayList();
                    Long playerId = (Long) ((ArrayList) message).get(0);
                    try {
                        // Dispose runs before removal; if getPlayer or dispose throws, the id
                        // stays registered and the error is sent back.
                        api.getPlayer(playerId).dispose();
                        api.players.remove(playerId);
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 4:
                {
                    ArrayList result = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    Long playerId = (Long) args.get(0);
                    Boolean looping = (Boolean) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        // true maps to REPEAT_MODE_ALL and false to REPEAT_MODE_OFF; a null
                        // Boolean fails on unboxing inside the try and becomes an error reply.
                        instance.player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 5:
                {
                    ArrayList result = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    Long playerId = (Long) args.get(0);
                    Double volumeArg = (Double) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        // Clamps to the range 0 to 1 before narrowing to float: 1.5 becomes 1.0,
                        // -0.2 becomes 0.0, 0.4 stays 0.4.
                        float volume = (float) Math.max(0.0d, Math.min(1.0d, volumeArg.doubleValue()));
                        instance.player.setVolume(volume);
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 6:
                {
                    ArrayList result = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    Long playerId = (Long) args.get(0);
                    Double speed = (Double) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        // Speed is passed through without clamping; PlaybackParameters receives it
                        // as a float.
                        PlaybackParameters params = new PlaybackParameters((float) speed.doubleValue());
                        instance.player.setPlaybackParameters(params);
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 7:
                {
                    ArrayList result = new ArrayList();
                    Long playerId = (Long) ((ArrayList) message).get(0);
                    try {
                        api.getPlayer(playerId).player.play();
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 8:
                {
                    ArrayList result = new ArrayList();
                    Long playerId = (Long) ((ArrayList) message).get(0);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        long position = instance.player.getCurrentPosition();
                        long buffered = instance.player.getBufferedPosition();
                        // Pushes the buffered position to the instance's event listener as a side
                        // effect of the position query, while only the current position goes into
                        // the reply.
                        instance.events.onBufferingUpdate(buffered);
                        result.add(0, Long.valueOf(position));
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            case 9:
                {
                    ArrayList result = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    Long playerId = (Long) args.get(0);
                    Long position = (Long) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        // The Long position is narrowed with intValue before seeking.
                        instance.player.seekTo(position.intValue());
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
            default:
                {
                    ArrayList result = new ArrayList();
                    Long playerId = (Long) ((ArrayList) message).get(0);
                    try {
                        api.getPlayer(playerId).player.pause();
                        result.add(0, null);
                    } catch (Throwable t) {
                        result = CommonUtils.wrapError(t);
                    }
                    reply.send(result);
                    return;
                }
        }
    }
}
