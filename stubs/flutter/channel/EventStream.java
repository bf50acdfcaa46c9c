// Stand-in for Flutter's EventChannel. The Dart side starts and stops listening with the method calls
// "listen" and "cancel" on the channel; each event then reaches it as a one-element list [event],
// an error as [code, message, details], and the end of the stream as null.
package channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class EventStream {

    /** Stand-in for Flutter's EventChannel.StreamHandler. */
    public interface StreamHandler {
        void onListen(Object arguments, EventEmitter events);

        void onCancel(Object arguments);
    }

    private final Messenger messenger;

    private final String name;

    public EventStream(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodInvocation call = (MethodInvocation) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventEmitter() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, new ArrayList<>(Collections.singletonList(event)), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, new ArrayList<>(Arrays.asList(errorCode, errorMessage, errorDetails)), null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
            } else {
                // Every method other than listen counts as cancel and is answered with success.
                // Flutter answers an unknown method with null, and a cancel with no active stream
                // with an error.
                handler.onCancel(call.arguments);
            }
            reply.send(new ArrayList<>(Collections.singletonList(null)));
        });
    }
}
