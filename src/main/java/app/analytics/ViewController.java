package app.analytics;

/** An analytics session of one item: the player and its loader report events to it. */
public interface ViewController {
    /** Records an event by name with its data (JSON text or empty). */
    void sendEvent(String name, String data);

    /** Records where the start position came from (1 request, 2 none, 3 saved, 4 default). */
    void sendState(int resumeSource);

    /** Records a JSON payload without a name (track support reports). */
    void sendJson(String json);

    /** Sends the events so far with the playback snapshot (the tracker's 15 s ping). */
    void sendPing(String snapshot);

    /** Sends the events so far with the last playback snapshot, when the item stops. */
    void submitPlaybackInfo(String snapshot);

    /** A second of the item was watched for the first time (the 500 ms watch-time counter). */
    void onSecondWatched(int second);

    /** How many distinct seconds were watched so far. */
    int getWatchTime();

    /** The session is done; later events are dropped. */
    void close();
}
