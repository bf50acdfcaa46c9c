package app.analytics;

/** An analytics session of one item: the player and its loader report events to it. */
public interface ViewController {
    /** Records an event by name with its data (JSON text or empty). */
    void sendEvent(String name, String data);

    /** Records where the start position came from (1 request, 2 none, 3 saved, 4 default). */
    void sendState(int resumeSource);

    /** Records a JSON payload without a name (track support reports). */
    void sendJson(String json);
}
