/*
 * Drives PlayerManager the way Dart would, over its pigeon channels. send posts an operation on
 * PlayerManager.CHANNEL plus the operation's name and returns the reply list. A list holding one
 * null means success, while pigeon's three-element list is an error. create also starts listening
 * on the new player's event channel. The replaced Dart side keeps every event in events, and
 * runUntil and run advance the main looper while the player's own threads run in real time.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.misc2.DataHolder;

import channel.MethodInvocation;

import com.ols.student.MainActivity;

import dart.DeviceCodecs;

import io.flutter.embedding.engine.dart.DartMessenger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    /**
     * A list holding one null: the reply shape of an operation that succeeded with nothing to
     * return.
     */
    private static final List<Object> OK = Collections.singletonList(null);

    private final List<Object> events = new ArrayList<>();

    private SdkServer server;

    private DartMessenger messenger;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        DeviceCodecs.install();
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartMessenger();
        messenger.setDartSide((channel, message, reply) -> events.add(message));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<?> send(String operation, Object... args) {
        List<Object> replies = new ArrayList<>();
        // Arguments travel as a list, or null when there are none.
        messenger.sendFromDart(PlayerManager.CHANNEL + operation, args.length == 0 ? null : Arrays.asList(args),
                new DataHolder() {
                    @Override
                    public void send(Object message) {
                        replies.add(message);
                    }
                });
        // The reply is read as soon as sendFromDart returns, so get(0) throws if the handler did
        // not answer synchronously.
        return (List<?>) replies.get(0);
    }

    /** Creates a player for the URL (the PlaybackConfig as pigeon lists it) and listens to its events; returns its id. */
    private Object create(String url) {
        Object id = send("create", Arrays.asList(url, null, null, null, Collections.emptyMap(), null)).get(0);
        // Sending listen on the player's event channel starts its events flowing to the Dart side;
        // this call's reply is ignored.
        messenger.sendFromDart("flutter.io/videoPlayer/videoEvents" + id, new MethodInvocation("listen", null),
                new DataHolder() {
                    @Override
                    public void send(Object message) {
                    }
                });
        return id;
    }

    /** Runs the main looper in 20 ms steps, with real time for the player's own threads, until an event has the text. */
    private void runUntil(String text) throws InterruptedException {
        // At most 500 steps of 20 ms, about 10 s of fake time, searching the whole events text
        // after each step.
        for (int i = 0; i < 500 && !events.toString().contains(text); i++) {
            run(1);
        }
        assertTrue(events.toString(), events.toString().contains(text));
    }

    private void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private long position(Object id) {
        return (Long) send("position", id).get(0);
    }

    @Test
    public void playsSeeksAndDisposesAnMp4() throws InterruptedException {
        Object id = create(server.baseUrl() + "/media/vid-url/video.mp4");
        runUntil("initialized");
        // An event carrying width=160 shows the video's size was reported on initialisation.
        assertTrue(events.toString(), events.toString().contains("width=160"));

        assertEquals(OK, send("play", id));
        // 25 steps give 500 ms of fake time for playback to move the position past 0.
        run(25);
        long played = position(id);
        assertTrue(played + " ms", played > 0);
        assertTrue(events.toString(), events.toString().contains("bufferingUpdate"));
        assertEquals(OK, send("seekTo", id, 2000));
        run(5);
        assertTrue(position(id) + " ms", position(id) >= 2000);
        assertEquals(OK, send("setVolume", id, 0.5));
        assertEquals(OK, send("setPlaybackSpeed", id, 2.0));
        assertEquals(OK, send("setLooping", id, true));
        assertEquals(OK, send("pause", id));
        // Two steps let the pause settle; the position must then stay the same across ten more
        // steps.
        run(2);
        long paused = position(id);
        run(10);
        assertEquals(paused, position(id));

        assertEquals(OK, send("dispose", id));
        // After dispose the id is unknown, so play answers with the three-element error list.
        assertEquals(3, send("play", id).size());
    }

    @Test
    public void initializeDisposesEveryPlayer() {
        Object first = create(server.baseUrl() + "/media/vid-url/video.mp4");
        Object second = create(server.baseUrl() + "/media/vid-url/video.mp4");
        // initialize disposes every existing player, so plays for both old ids fail.
        assertEquals(OK, send("initialize"));
        assertEquals(3, send("play", first).size());
        assertEquals(3, send("play", second).size());
    }

    @Test
    public void reportsTheErrorOfABadUrl() throws InterruptedException {
        create(server.baseUrl() + "/media/none/video.mp4");
        runUntil("VideoError");
    }
}
