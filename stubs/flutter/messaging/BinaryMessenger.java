// Stand-in for Flutter's BinaryMessenger (no registry serves Flutter's embedding): sends messages on
// named channels to the Dart side and hands the Dart side's messages to the handler set for the channel.
// Messages travel as plain Java values (lists, maps, strings, numbers, booleans, null) instead of bytes.
package messaging;

import app.misc2.DataHolder;

public interface BinaryMessenger {

    /**
     * Lacks Flutter's two-argument send that takes no reply.
     */
    void send(String channel, Object message, DataHolder reply);

    void setMessageHandler(String channel, MessageHandler handler);
}
