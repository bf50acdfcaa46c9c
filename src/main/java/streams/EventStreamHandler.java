/*
 * Connects the view's eventSink to the Dart listener: onListen stores the emitter on the view and
 * onCancel clears it, so the view has a sink only while someone is listening.
 */
package streams;

import calvarix.flutter.CalvaRixUiPlatformView;
import channel.EventEmitter;
import channel.EventStream;

/** Kind 3: the player view's event channel; the view sends its events while Dart listens. */
public final class EventStreamHandler implements EventStream.StreamHandler {

    public final int kind;

    public final CalvaRixUiPlatformView view;

    public EventStreamHandler(int kind, CalvaRixUiPlatformView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onListen(Object arguments, EventEmitter events) {
        // A second onListen replaces the earlier emitter.
        view.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // After a cancel, the view's eventSink stays null until the next listen.
        view.eventSink = null;
    }
}
