// Stand-in for Flutter's MethodChannel. A call travels on the messenger as a MethodInvocation; its
// answer as a one-element list [result] on success, a list [code, message, details] on error, and
// null when the method is not implemented, as Flutter's method codec envelopes them.
package channel;

import app.misc2.DataHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlatformChannel {

    private final Messenger messenger;

    private final String name;

    public PlatformChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodInvocation call = (MethodInvocation) message;
            // A RuntimeException from the handler is not caught here, whereas Flutter's
            // MethodChannel answers it with an error envelope under the code "error".
            handler.onMethodCall(call, new MethodResult() {
                @Override
                public void success(Object result) {
                    reply.send(new ArrayList<>(Collections.singletonList(result)));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.send(new ArrayList<>(Arrays.asList(errorCode, errorMessage, errorDetails)));
                }

                @Override
                public void notImplemented() {
                    reply.send(null);
                }
            });
        });
    }

    /** The same call under the other name the app's code uses for it. */
    public void invoke(String method, Object arguments, MethodResult callback) {
        invokeMethod(method, arguments, callback);
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, new MethodInvocation(method, arguments), new DataHolder() {
            @Override
            public void send(Object reply) {
                if (callback == null) {
                    return;
                }
                if (reply == null) {
                    callback.notImplemented();
                } else if (((List) reply).size() == 1) {
                    callback.success(((List) reply).get(0));
                } else {
                    List error = (List) reply;
                    callback.error((String) error.get(0), (String) error.get(1), error.get(2));
                }
            }
        });
    }
}
