// Stand-in for the Flutter engine's DartMessenger: routes messages between named channels, from the
// plugins to the Dart side (here a DartSide listener, the driver) and from the Dart side to the handler
// a plugin set for the channel. A message to a channel with no handler is answered with null, as Flutter does.
package io.flutter.embedding.engine.dart;

import app.misc2.DataHolder;

import java.util.HashMap;
import java.util.Map;
import channel.Messenger;

import messaging.MessageHandler;

public final class DartMessenger implements Messenger {

    /** The Dart side: hears what the plugins send. */
    public interface DartSide {
        void receive(String channel, Object message, DataHolder reply);
    }

    private final Map<String, MessageHandler> handlers = new HashMap<>();

    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void send(String channel, Object message, DataHolder reply) {
        if (dartSide != null) {
            dartSide.receive(channel, message, reply);
        } else if (reply != null) {
            reply.send(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from the Dart side to the platform's handler of the channel. */
    public void sendFromDart(String channel, Object message, DataHolder reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.send(null);
        } else {
            // The handler runs at once on the caller's thread and gets the Java object itself,
            // where Flutter hands it bytes encoded by the channel's codec.
            handler.handleMessage(message, reply);
        }
    }
}
