// Stand-in for Flutter's BinaryMessenger under the name the method and event channels take it by.
package channel;

import messaging.BinaryMessenger;

public interface Messenger extends BinaryMessenger {
}
