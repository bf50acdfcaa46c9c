/*
 * Immutable holder that pairs a message buffer and its byte length with the reply id it belongs
 * to.
 */
package app.bridge;

import java.nio.ByteBuffer;

public final class BufferedMessage {
    public final ByteBuffer data;
    public final long replyId;
    public final int length;

    public BufferedMessage(final long replyId, final ByteBuffer data, final int length) {
        this.data = data;
        this.length = length;
        this.replyId = replyId;
    }
}
