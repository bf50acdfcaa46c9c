package player;

import androidx.media3.common.PlaybackParameters;

import app.misc2.DataHolder;

import helpers.CommonUtils;

import java.util.ArrayList;

import messaging.MessageHandler;

public final class PlayerMessageHandler implements MessageHandler {

    public final int operation;

    public final PlayerManager api;

    public PlayerMessageHandler(PlayerManager api, int operation) {
        this.operation = operation;
        this.api = api;
    }

    @Override
    public final void handleMessage(Object message, DataHolder reply) {
        PlayerManager api = this.api;
        switch (this.operation) {
            case 0:
                {
                    ArrayList result = new ArrayList();
                    try {
                        for (int i = 0; i < api.players.size(); i++) {
                            ((PlayerInstance) api.players.valueAt(i)).dispose();
                        }
                        api.players.clear();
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
                    Boolean bool = (Boolean) ((ArrayList) message).get(0);
                    try {
                        api.options.enabled = bool;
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
                    Boolean bool = (Boolean) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        boolean booleanValue = bool;
                        instance.player.setRepeatMode(booleanValue ? 2 : 0);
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
                    Double dbl = (Double) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        float volume = (float) Math.max(0.0d, Math.min(1.0d, dbl.doubleValue()));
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
                    Double dbl = (Double) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        PlaybackParameters params = new PlaybackParameters((float) dbl.doubleValue());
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
                    Long target = (Long) args.get(1);
                    try {
                        PlayerInstance instance = api.getPlayer(playerId);
                        instance.player.seekTo(target.intValue());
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
