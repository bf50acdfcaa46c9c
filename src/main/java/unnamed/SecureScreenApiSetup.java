/*
 * setUp registers one handler on the applySecureFlag channel. The handler decodes the first
 * argument list into a ToggleMessage and calls the api. It replies with the list [null] on
 * success, or with the list that CommonUtils.wrapError builds from whatever the call threw.
 */
package unnamed;

import helpers.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import messaging.BinaryMessenger;

public final class SecureScreenApiSetup {

    public static final String CHANNEL = "dev.flutter.pigeon.secure_screen.SecureScreenApi.applySecureFlag";

    /** Serves SecureScreenApi on the messenger; a null api takes its handler away. */
    public static void setUp(SecureScreenApi.Companion companion, BinaryMessenger messenger, SecureScreenApi api) {
        if (api == null) {
            messenger.setMessageHandler(CHANNEL, null);
            return;
        }
        messenger.setMessageHandler(CHANNEL, (message, reply) -> {
            ArrayList result = new ArrayList();
            // Decoding happens outside the try: a malformed message throws inside the handler, and
            // no reply is sent from here.
            ToggleMessage toggle = ToggleMessage.fromList((List) ((List) message).get(0));
            try {
                api.applySecureFlag(toggle);
                // Success is encoded as a one-element list holding null.
                result.add(0, null);
            } catch (Throwable t) {
                result = CommonUtils.wrapError(t);
            }
            reply.send(result);
        });
    }
}
