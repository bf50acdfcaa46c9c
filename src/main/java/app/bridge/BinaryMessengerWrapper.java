/*
 * Adapts a MessageRouter to the MessageSender interface by forwarding every call unchanged to the
 * wrapped router. Callers that hold a MessageSender therefore reach the router's channels,
 * handlers and task queues.
 */
package app.bridge;

import app.messaging.MessageHandler;
import app.messaging.MessageSender;
import app.messaging.ReplyCallback;
import app.queue.QueueOptions;

import com.google.android.gms.internal.cast.r0_2;

import java.nio.ByteBuffer;

public final class BinaryMessengerWrapper implements MessageSender {
    public final MessageRouter messenger;

    public BinaryMessengerWrapper(final MessageRouter messenger) {
        this.messenger = messenger;
    }

    @Override
    public final void setHandler(final String channel, final MessageHandler handler) {
        // The two-argument form registers with a null task queue, so the router is given no queue
        // for this handler.
        this.messenger.setHandler(channel, handler, (r0_2)null);
    }

    @Override
    public final void send(final String channel, final ByteBuffer message, final ReplyCallback callback) {
        this.messenger.send(channel, message, callback);
    }

    @Override
    public final r0_2 createTaskQueue(final QueueOptions options) {
        return this.messenger.createTaskQueue(options);
    }

    @Override
    public final void send(final String channel, final ByteBuffer message) {
        // This is a fire-and-forget send: it passes a null reply callback, so no reply reaches the
        // caller.
        this.messenger.send(channel, message, null);
    }

    @Override
    public final void setHandler(final String channel, final MessageHandler handler, final r0_2 taskQueue) {
        this.messenger.setHandler(channel, handler, taskQueue);
    }
}
