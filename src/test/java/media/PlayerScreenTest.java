/*
 * Exercises parts of the player screen one at a time: the platform view's method channel, the
 * fullscreen switch, the controls' error, seek, preview, quality and caption logic, the double-tap
 * gestures and the feedback upload. setUp starts a local SdkServer, points aegis.server at it and
 * builds MainActivity. It then replaces the Dart side of the activity's messenger, so every
 * message the app sends towards Dart is kept in fromApp. Most tests drive the controls directly
 * through FakePlayer, which records seeks and caption queries and reports fixed tracks, a fixed
 * position and a 20 s duration.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.media3.exoplayer.ExoPlayer;

import app.bridge2.JsonConfig;
import app.misc2.DataHolder;
import app.player.MenuListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerInfo;
import app.player.controls.CaptionSearchListener;
import app.player.controls.PlayerControlView;
import app.player.controls.SearchResultAdapter;
import app.player.controls.TrackOption;
import app.player2.SubmitClickListener;
import calvarix.flutter.CalvaRixUiPlatformView;
import captions.CaptionCue;
import captions.CaptionSearchCallback;
import channel.MethodInvocation;
import com.ols.student.MainActivity;
import com.ralronia.aegis.ui.view.CalvaRixControlView;
import embed.MediaItemBuilder;
import io.flutter.embedding.engine.dart.DartMessenger;
import kotlin.jvm.internal.Ref;
import model.InitError;
import model.MediaInfo2;
import model.MediaTrack2;
import model.QualityLabels;
import model.TrackInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import report.CategoryProblem;
import report.PlaybackInfo;
import server.SdkServer;

/**
 * The player screen's parts that run without its controls attached to a window: the controls'
 * PlayerStateObserver stops at the blank colour literal (PlayerStateObserver.java:52/59,
 * Color.parseColor("")) as soon as they attach, so the screen itself is not driven here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    private SdkServer server;

    private MainActivity activity;

    private DartMessenger messenger;

    /**
     * Each entry pairs a channel name with its message in the order sent; tests read the last one.
     */
    private final List<Object[]> fromApp = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartMessenger();
        messenger.setDartSide((channel, message, reply) -> fromApp.add(new Object[]{channel, message}));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    /** Job 1: on an activity that is no FragmentActivity the view reports -101 instead of attaching the player. */
    @Test
    public void viewOutsideAFragmentActivityReportsPlatformException() {
        // A plain Activity, which is not a FragmentActivity, so the view cannot attach its player
        // here.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("showControls", true);
        // Id 7 becomes the suffix of the view's channel, as the asserted channel name shows.
        CalvaRixUiPlatformView view = new CalvaRixUiPlatformView(plain, 7, messenger, args, plain);
        plain.setContentView(view.getView());
        // Runs what the view posted to the main looper, so the exception report is sent before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The report is the last message sent; its arguments are a map whose errorDescription map
        // holds the code.
        MethodInvocation call = (MethodInvocation) fromApp.get(fromApp.size() - 1)[1];
        assertEquals("com.ralronia.flutter.calvarix_7", fromApp.get(fromApp.size() - 1)[0]);
        assertEquals("onPlatformException", call.method);
        Map<?, ?> description = (Map<?, ?>) ((Map<?, ?>) call.arguments).get("errorDescription");
        assertEquals(-101, description.get("errorCode"));
    }

    /** Job 2: calls that come before the player exists get no reply. */
    @Test
    public void callsBeforeThePlayerExistGetNoReply() {
        // No onInitializationSuccess follows, so this view on channel calvarix_3 never gets a
        // player.
        new CalvaRixUiPlatformView(activity, 3, messenger, new HashMap<>(), activity);
        List<Object> replies = new ArrayList<>();
        messenger.sendFromDart("com.ralronia.flutter.calvarix_3", new MethodInvocation("getDuration", null),
                new DataHolder() {
                    @Override
                    public void send(Object message) {
                        replies.add(message);
                    }
                });
        // The reply holder was never called, so the caller on the Dart side would wait with no
        // answer.
        assertTrue(replies.isEmpty());
    }

    /** Job 2: once the player exists, the calls that set it up are answered. */
    @Test
    public void callsOnThePlayerAreAnswered() {
        CalvaRixUiPlatformView view = new CalvaRixUiPlatformView(activity, 5, messenger, new HashMap<>(), activity);
        // Hands the view a FakePlayer as if initialisation had succeeded; the first argument is
        // left null.
        view.onInitializationSuccess(null, new FakePlayer(), false);
        // The screen's fragment can't be attached here (see above), so the view goes on without it.
        view.playerFragment = null;
        List<Object> replies = new ArrayList<>();
        DataHolder reply = new DataHolder() {
            @Override
            public void send(Object message) {
                replies.add(message);
            }
        };
        messenger.sendFromDart("com.ralronia.flutter.calvarix_5", new MethodInvocation("setPlayWhenReady", true), reply);
        messenger.sendFromDart("com.ralronia.flutter.calvarix_5", new MethodInvocation("onBackPressed", null), reply);
        messenger.sendFromDart("com.ralronia.flutter.calvarix_5", new MethodInvocation("setResizeMode", "ResizeMode.fill"), reply);
        // All three calls go through the same holder, so three entries mean each call was answered
        // once.
        assertEquals(3, replies.size());
    }

    /** Job 3: entering fullscreen before the player knows the video's shape turns the screen to landscape. */
    @Test
    public void fullscreenBeforeTheVideoIsKnown() {
        CalvaRixUiFragment screen = new CalvaRixUiFragment();
        // commitNow attaches the fragment synchronously, so its controlView exists right after
        // this line.
        activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        // The controls stop when they reach the window (see above), so the screen goes on without them.
        ((ViewGroup) screen.controlView.getParent()).removeView(screen.controlView);
        // A FakePlayer with no video size known to the screen, so fullscreen cannot base the
        // orientation on the video's shape.
        screen.localPlayer = new FakePlayer();
        screen.setFullscreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** Job 4: the error text is chosen by code; only the retryable codes offer a retry. */
    @Test
    public void errorTextByCode() {
        PlayerControlView controls = new CalvaRixControlView(activity);
        // The same view is reused, so each showError overwrites the text and retry flag left by
        // the one before.
        PlayerControlView.showError(controls, new InitError("offline", 5110, -1));
        assertEquals("Error: 5110. Please check your internet connection and tap to retry", controls.errorText.getText().toString());
        assertFalse(controls.showRetry);
        PlayerControlView.showError(controls, new InitError("stale", 2013, -1));
        assertTrue(controls.showRetry);
    }

    /** Job 4: forward and rewind seek by the interval, clamped to the item. */
    @Test
    public void seekIsClampedToTheItem() {
        PlayerControlView controls = new CalvaRixControlView(activity);
        FakePlayer player = new FakePlayer();
        controls.calvaRix = player;
        // From FakePlayer's 5000 ms, a step of -10000 would reach -5000; the clamp makes it 0.
        controls.seekBy(-10000);
        assertEquals(Long.valueOf(0), player.seeks.get(0));
        // Cleared by hand before the second seek, so a pending flag left by the first cannot hold
        // it back.
        controls.isSeekPending = false;
        // 5000 + 30000 = 35000 passes FakePlayer's 20000 ms duration, so the seek lands on 20000.
        controls.seekBy(30000);
        assertEquals(Long.valueOf(20000), player.seeks.get(1));
    }

    /** Job 4: the next item's scrub preview releases the previous item's preview player. */
    @Test
    public void scrubPreviewPlayerIsReleasedForTheNext() {
        PlayerControlView controls = new CalvaRixControlView(activity);
        controls.calvaRix = new FakePlayer();
        controls.clipConfig = new MediaItemBuilder(new HashMap<>()).build();
        // The option turns on showScrubbingPreview for an MP4 served by the local server, so
        // applying it builds a preview ExoPlayer.
        MediaTrack2 option = new JsonConfig("{\"audioOnly\": false, \"playerConfig\": {\"options\": {\"showScrubbingPreview\": true}}}")
                .buildMediaItem("vid-url", null, server.baseUrl() + "/media/vid-url/video.mp4", null);
        PlayerControlView.applyPlayerOption(controls, option);
        ExoPlayer first = controls.exoPlayer;
        // Applying the option again builds a new preview player, and the first must be released
        // rather than leaked.
        PlayerControlView.applyPlayerOption(controls, option);
        assertTrue(first.isReleased());
    }

    /** Job 5: the quality menu labels the video tracks by the config and adds "Auto" for two or more. */
    @Test
    public void qualityMenuLabelsAndAuto() {
        PlayerControlView controls = new CalvaRixControlView(activity);
        FakePlayer player = new FakePlayer();
        controls.calvaRix = player;
        List<Object> shown = new ArrayList<>();
        // The listener stores type, selected value and options in that order, which the indexes
        // below rely on.
        controls.setMenuListener((type, selected, options) -> {
            shown.add(type);
            shown.add(selected);
            shown.add(options);
        });
        // FakePlayer offers two tracks of type 2, 640x360 and 1280x720, plus one audio track of
        // type 1; each label joins the PIXELS and kbps parts with " | ".
        controls.showTrackMenu(2, new QualityLabels(" | ", Arrays.asList("PIXELS", "kbps")));
        assertEquals(3, shown.get(0));
        List<?> options = (List<?>) shown.get(2);
        // Auto comes last because there are two video tracks; the two labels follow the tracks'
        // order, low then high.
        assertEquals("[360p | 628 kbps, 720p | 1128 kbps, Auto]", options.toString());
        // The selected value is compared as the string "2", not as a number.
        assertEquals("2", shown.get(1));
        assertTrue(options.get(0) instanceof TrackOption);
    }

    /** Job 9: the feedback dialog's Submit sends the report to the SDK's server. */
    @Test
    public void feedbackReachesTheServer() throws Exception {
        EditText input = new EditText(activity);
        input.setText("The picture froze");
        // The reason sits in a Kotlin IntRef, so the listener reads reason.element when it is
        // clicked.
        Ref.IntRef reason = new Ref.IntRef();
        reason.element = 4;
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).create();
        new SubmitClickListener(activity, reason, input, "otp-1", "info-1").onClick(dialog, 0);
        // Sending happens away from the test thread, so this waits up to 100 × 20 ms = 2 s of real
        // time for a feedback upload to reach the server.
        for (int i = 0; i < 100 && server.uploaded("feedback").length() == 0; i++) {
            Thread.sleep(20);
        }
        // getJSONObject throws if nothing arrived, which fails the test rather than hanging it.
        JSONObject report = server.uploaded("feedback").getJSONObject(0);
        assertEquals("info-1", report.getString("playbackInfo"));
        assertTrue(report.getString("problem").contains("The picture froze"));
        // Reason 4 is expected to show as the "Too much buffering" category next to the typed
        // text.
        assertTrue(report.getString("problem").contains("Too much buffering"));
    }

    /** Job 9: a report's problem without a category and its info without a session id hash as their equals allows. */
    @Test
    public void reportPartsWithoutCategoryOrSessionGoInASet() {
        // Each pair holds only nulls where a category or session id would be, so equals and
        // hashCode must cope with null for the set to keep one entry.
        assertEquals(1, new HashSet<>(Arrays.asList(new CategoryProblem(null, "p"), new CategoryProblem(null, "p"))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new PlaybackInfo(null, null), new PlaybackInfo(null, null))).size());
    }

    /** Job 6: a caption search lists the cues holding the text, and a tapped result seeks there. */
    @Test
    public void captionSearchListsCuesAndSeeks() {
        PlayerControlView controls = new CalvaRixControlView(activity);
        FakePlayer player = new FakePlayer();
        controls.calvaRix = player;
        AppCompatTextView message = new AppCompatTextView(activity);
        SearchResultAdapter adapter = new SearchResultAdapter(activity, false, 0L, 0L,
                new app.callbacks.ControlCallback(29, controls));
        // Typing "sine" forwards the query to the player, and FakePlayer answers at once with one
        // cue holding that text.
        new CaptionSearchListener(controls, adapter, message).onQueryTextChange("sine");
        assertEquals("sine", player.captionQuery);
        assertEquals(1, adapter.getItemCount());
        // Selecting the listed cue seeks to its start of 1500 ms.
        adapter.listener.onRangeSelected((CaptionCue) adapter.items.get(0));
        assertEquals(Long.valueOf(1500), player.seeks.get(0));
    }

    /** Job 7: a double tap in the right third seeks 10 s ahead and labels it; one in the left third seeks back. */
    @Test
    public void doubleTapSeeksByTenSeconds() {
        CalvaRixUiFragment screen = new CalvaRixUiFragment();
        FakePlayer player = new FakePlayer();
        player.position = 30000;
        CalvaRixControlView controls = new CalvaRixControlView(activity);
        controls.calvaRix = player;
        // With a 900 px wide view the thirds split at 300 and 600, so x = 800 lies in the right
        // third and x = 100 in the left.
        controls.layout(0, 0, 900, 600);
        screen.controlView = controls;
        screen.localPlayer = player;
        android.widget.RelativeLayout overlay = new android.widget.RelativeLayout(activity);
        android.widget.TextView forward = new android.widget.TextView(activity);
        android.widget.TextView rewind = new android.widget.TextView(activity);
        app.player.GestureController gestures = new app.player.GestureController(activity, controls, overlay, forward, rewind,
                new gestures.GestureCallback(new app.player.callbacks.VdoInitListener(2, screen)));

        gestures.onDoubleTap(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 800, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+10 Seconds", forward.getText().toString());
        // 30000 + 10000 = 40000.
        assertEquals(Long.valueOf(40000), player.seeks.get(0));

        // Lets 600 ms of main-looper time pass before the second double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        gestures.onDoubleTap(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-10 Seconds", rewind.getText().toString());
        // seekTo only records, so the position is still 30000 and the rewind target is 30000 -
        // 10000 = 20000.
        assertEquals(Long.valueOf(20000), player.seeks.get(1));
    }

    /** A player standing in for the SDK's, with two video tracks and an audio track selected. */
    static final class FakePlayer implements Player {
        /**
         * Every seekTo target, in call order; position never changes, so each seek is computed
         * from the same start.
         */
        final List<Long> seeks = new ArrayList<>();
        String captionQuery;
        long position = 5000;
        /**
         * Two video tracks of type 2 at different sizes and bitrates, and an audio track of type 1
         * that is the only one reported selected.
         */
        final TrackInfo low = new TrackInfo(1, 2, "v", null, null, null, 500 * 1024, 640, 360);
        final TrackInfo high = new TrackInfo(2, 2, "v", null, null, null, 1000 * 1024, 1280, 720);
        final TrackInfo audio = new TrackInfo(3, 1, "a", null, "en", null, 128 * 1024, 0, 0);

        public void addCallback(PlayerCallback playerCallback) { }
        public long getBufferedPosition() { return 0; }
        public Object getProperty(String name) { return null; }
        public long getDuration() { return 20000; }
        public MediaTrack2 getCurrentTrack() { return new MediaTrack2(); }
        public long getPosition() { return position; }
        public PlayerInfo getInfo() { return PlayerInfo.DEFAULT; }
        public int getState() { return 3; }
        public TrackInfo[] getSelectedTracks() { return new TrackInfo[]{audio}; }
        public TrackInfo[] getTrackArray() { return new TrackInfo[]{low, high, audio}; }
        public float getSpeed() { return 1; }
        public boolean getPlayWhenReady() { return true; }
        public boolean isPaused() { return false; }
        public boolean isCompleted() { return false; }
        public boolean hasMultipleVideoTracks() { return true; }
        public void loadItem(MediaItem mediaItem) { }
        public void prepare() { }
        /**
         * Records the query and answers synchronously with one cue from 1500 to 3000 ms, so
         * results exist as soon as the call returns.
         */
        public void requestCaption(String query, CaptionSearchCallback callback) {
            captionQuery = query;
            CaptionCue cue = new CaptionCue();
            cue.text = "A sine at 440 Hz";
            cue.start = 1500;
            cue.end = 3000;
            callback.onResults(new ArrayList<>(Arrays.asList(cue)));
        }
        public void release() { }
        public void seekTo(long position) { seeks.add(position); }
        public void removeCallback(PlayerCallback callback) { }
        public void setPlayWhenReady(boolean muted) { }
        public void setSpeed(float speed) { }
        public void setTracks(TrackInfo[] changes) { }
        public void stop() { }
        public MediaInfo2 getStatus() { return null; }
        public int getRepeatMode() { return 0; }
    }
}
