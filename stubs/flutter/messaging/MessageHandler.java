// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: answers one message through its reply.
package messaging;

import app.misc2.DataHolder;

public interface MessageHandler {

    /**
     * Flutter names this method onMessage.
     */
    void handleMessage(Object message, DataHolder reply);
}
