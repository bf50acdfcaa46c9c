/*
 * Each event method builds a map or error call and hands it to send, which runs it at once if a
 * sink is attached or queues it otherwise. onListen stores the sink and replays the queue in
 * arrival order; onCancel drops the sink, so later events queue again until the next listen.
 */
package player;

import channel.EventEmitter;
import channel.EventStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A player's events on its event channel, as video_player sends them; held until the Dart side listens. */
public final class PlayerEvents implements EventStream.StreamHandler {

    /**
     * Queued runnables read the sink field when they run, not when queued, so a replay uses the
     * sink set in onListen.
     */
    private final ArrayList<Runnable> queued = new ArrayList<>();

    private EventEmitter sink;

    @Override
    public final void onListen(Object arguments, EventEmitter events) {
        this.sink = events;
        for (Runnable event : queued) {
            event.run();
        }
        queued.clear();
    }

    @Override
    public final void onCancel(Object arguments) {
        this.sink = null;
    }

    public final void onInitialized(long duration, int width, int height) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "initialized");
        event.put("duration", duration);
        event.put("width", width);
        event.put("height", height);
        send(() -> sink.success(event));
    }

    public final void onBufferingUpdate(long bufferedPosition) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingUpdate");
        // values holds the single range [0, bufferedPosition]: everything from the start up to the
        // buffered position counts as buffered.
        event.put("values", Collections.singletonList(Arrays.asList(0, bufferedPosition)));
        send(() -> sink.success(event));
    }

    public final void onCompleted() {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "completed");
        send(() -> sink.success(event));
    }

    public final void onError(String code, String message) {
        send(() -> sink.error(code, message, null));
    }

    private void send(Runnable event) {
        if (sink == null) {
            queued.add(event);
        } else {
            event.run();
        }
    }
}
