/*
 * Runs the SDK player inside a Robolectric MainActivity against a local SdkServer and checks what
 * leaves the player: the analytics uploads of a full play, and the resume position kept in the
 * offline database. setUp puts the server address in a system property, builds the activity and
 * view, and takes the player as a PlayerDelegate from the initializer's success callback. The
 * registered callback records only the end of media, in ended. Tests then step the main looper 20
 * ms at a time while reading the player's state and position. The auto_resume and
 * media_item_detail tables are emptied before and after every test.
 */
package app.player3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.util.Pair;

import app.player.callbacks.CalvaRixView;
import app.player.callbacks.InitializationListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlaybackItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerViewListener;

import com.ols.student.MainActivity;
import com.ralronia.aegis.player.PlayerInitializer;

import dart.DeviceCodecs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

import offline.download.OfflineDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/**
 * Playback analytics and the resume position (issue 6, jobs 1 and 2), through the SDK's player in
 * the running app and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {

    private SdkServer server;
    private Activity activity;
    private PlayerDelegate delegate;
    /**
     * The callback writes this and the test loops poll it; volatile makes a write from any thread
     * visible to the loop.
     */
    private volatile boolean ended;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // The property is set before the activity and player are created.
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test starts with no saved position, so the first load begins at 0 and any resume row
        // comes from this run alone.
        OfflineDatabase.getInstance(activity).delete("auto_resume", null, null);
        OfflineDatabase.getInstance(activity).delete("media_item_detail", null, null);
        CalvaRixView view = new CalvaRixView(activity);
        activity.setContentView(view);
        // initialize must call back before returning, because delegate is used on the next line; a
        // deferred success would leave it null.
        new PlayerInitializer(null, activity, view).initialize(new InitializationListener() {
            public void onPlayerReleased() { }
            public void onInitializationFailure(PlayerViewListener host, InitError error) { }
            public void onInitializationSuccess(PlayerViewListener host, Player player, boolean fullscreen) {
                delegate = (PlayerDelegate) player;
            }
        });
        delegate.addCallback(new PlayerCallback() {
            public void onLoading(MediaItem item) { }
            public void onLoaded(MediaItem item) { }
            public void onLoadError(MediaItem item, InitError error) { }
            public void onError(MediaItem item, InitError error) { }
            public void onMediaEnded(MediaItem item) { ended = true; }
            public void onPlayerStateChanged(int state, boolean playWhenReady) { }
            public void onProgress(long position) { }
            public void onBufferUpdate(long bufferedPosition) { }
            public void onReady() { }
            public void onMediaTrack(MediaTrack2 track) { }
            public void onTracksChanged(TrackInfo[] available, TrackInfo[] selected) { }
            public void onPlaybackSpeedChanged(float speed) { }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("aegis.server");
        server.stop();
        // The database object outlives the test: leave no position or cached meta of this server behind.
        OfflineDatabase.getInstance(activity).delete("auto_resume", null, null);
        OfflineDatabase.getInstance(activity).delete("media_item_detail", null, null);
    }

    private MediaItem item(String videoId) {
        Map<String, String> otp = server.issueOtp(videoId);
        // Each call gets a fresh OTP and playbackInfo pair from the server for the video; the
        // remaining arguments are the fixed set these tests share.
        return new MediaItem(otp.get("otp"), otp.get("playbackInfo"), null, false, null, 0L, Integer.MAX_VALUE,
                Integer.MIN_VALUE, false, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true, false,
                null, new HashMap(), null, false, null, null, null);
    }

    /**
     * Each call advances 20 ms of looper time and sleeps 2 ms of real time so background loaders
     * can progress. The loops count t in the same 20 ms units, so a bound of 20000 is 1000 steps.
     */
    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(2);
    }

    @Test
    public void aPlayWithPauseSeekAndEndReachesTheAnalyticsService() throws Exception {
        delegate.loadItem(item("vid-h6"));
        boolean paused = false;
        boolean resumed = false;
        for (long t = 0; t < 20000 && !ended; t += 20) {
            step();
            // The pause happens once, at the first step in state 3 past 500 ms.
            if (!paused && delegate.getState() == 3 && delegate.getPosition() > 500) {
                paused = true;
                delegate.setPlayWhenReady(false);
            } else if (paused && !resumed && t % 1000 == 0) {
                resumed = true;
                delegate.seekTo(1500);
                delegate.setPlayWhenReady(true);
            }
        }
        assertTrue(ended);
        // These steps let end-of-media uploads go out before release. The longer real-time sleeps
        // after release give the stop upload time to reach the server.
        for (int i = 0; i < 50; i++) step();
        delegate.release();
        for (int i = 0; i < 50; i++) {
            step();
            Thread.sleep(8);
        }

        // Every upload is flattened into its kind and the names of its events, kept in arrival
        // order.
        JSONArray sent = server.uploaded("analytics");
        List<String> kinds = new ArrayList<>();
        List<String> events = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject upload = sent.getJSONObject(i);
            kinds.add(upload.getString("kind"));
            JSONArray list = upload.getJSONArray("events");
            for (int j = 0; j < list.length(); j++) events.add(list.getJSONObject(j).getString("name"));
        }
        // the first ping goes when playback starts, the rest with the stop snapshot
        assertEquals("ping", kinds.get(0));
        assertEquals("stop", kinds.get(kinds.size() - 1));
        for (String name : new String[]{"play", "pause", "seekStart", "videoEnded", "stop", "stats"}) {
            assertTrue(name + " in " + events, events.contains(name));
        }
        // The last upload is the stop one (checked above). Its snapshot must hold pt 3, tp no
        // smaller than tc, and cc "en".
        JSONObject snapshot = sent.getJSONObject(sent.length() - 1).getJSONObject("snapshot");
        assertEquals(3, snapshot.getInt("pt"));
        assertTrue(snapshot.getInt("tp") >= snapshot.getInt("tc"));
        assertEquals("en", snapshot.getString("cc"));
    }

    @Test
    public void theResumePositionIsSavedAndRestoredOnTheNextLoad() throws Exception {
        delegate.loadItem(item("vid-long"));
        long pausedAt = -1;
        for (long t = 0; t < 12000; t += 20) {
            step();
            // The pause happens once, past 2500 ms. Stepping continues for the rest of the 600
            // steps so the position has time to be stored.
            if (pausedAt < 0 && delegate.getState() == 3 && delegate.getPosition() > 2500) {
                delegate.setPlayWhenReady(false);
                pausedAt = delegate.getPosition();
            }
        }
        assertTrue(pausedAt > 0);
        long saved;
        // The row is read directly with a parameterised query, and the column is read as a string
        // and parsed.
        try (Cursor cursor = OfflineDatabase.getInstance(activity).dbHelper.getReadableDatabase()
                .rawQuery("SELECT position FROM auto_resume WHERE mediaId = ?", new String[]{"vid-long"})) {
            assertTrue(cursor.moveToFirst());
            saved = Long.parseLong(cursor.getString(0));
        }
        // The stored value may lead the observed pause by less than 500 ms, never trail it: a
        // pause seen at 2520 accepts 2520 to 3019.
        assertTrue(saved >= pausedAt && saved < pausedAt + 500);

        // Loading the same video again must start within 100 ms of the stored value and must not
        // reach the end in the 150 steps allowed.
        delegate.loadItem(item("vid-long"));
        for (long t = 0; t < 3000 && delegate.getState() != 3; t += 20) step();
        assertEquals(saved, delegate.getPosition(), 100);
        assertFalse(ended);
    }

    @Test
    public void aSavedItemsPositionPastTheIntRangeReachesTheLoadWhole() throws Exception {
        // 3,000,000,000 is beyond Integer.MAX_VALUE (2,147,483,647), so any narrowing to int
        // between PlaybackItem and the request would change the value checked below.
        delegate.transitionTo(2, Pair.create(delegate.playerView,
                new PlaybackItem(item("vid-long"), 3_000_000_000L, null, null, 1f, false)));
        // The test waits up to 150 steps for the transition to build the session's request.
        for (long t = 0; t < 3000 && delegate.session.request == null; t += 20) step();
        assertEquals(3_000_000_000L, delegate.session.request.startPosition);
    }

    /** A player that knows no duration (DASH, as offline) and has no analytics resumes at the saved position. */
    @Test
    public void aSavedPositionIsRestoredWithoutAKnownDuration() {
        // Seeds a saved position of 4000 for the video through the database's string store.
        OfflineDatabase.getInstance(activity).putString("vid-long", "4000");
        MediaItem base = item("vid-long");
        // The arguments match item() except the eighteenth, which is true here.
        MediaItem withText = new MediaItem(base.token, base.playbackInfo, null, false, null, 0L, Integer.MAX_VALUE,
                Integer.MIN_VALUE, false, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true, true,
                null, new HashMap(), null, false, null, null, null);
        // The DashPlayer shares the delegate's playerCore, so a seek made by restorePosition shows
        // in that core's position.
        DashPlayer dash = new DashPlayer(activity, delegate.playerCore, null, null);
        dash.playbackRequest = new PlaybackRequest(withText, null, 0, null, null, null, null, null, null, 1f, false,
                false, false, null, false);
        dash.restorePosition(new TimeRange());
        // No looper step runs between the call and this check, so restorePosition must have sought
        // directly.
        assertEquals(4000, delegate.playerCore.getCurrentPosition());
    }
}
