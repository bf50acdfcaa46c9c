/*
 * Checks that a platform view created with showControls false takes over a media session and audio
 * focus once it receives a player. The view is built on a Flutter messenger whose Dart side drops
 * every message. The test starts a player through FragmentPlayer and passes it to
 * onInitializationSuccess itself. While the player runs a video from the local server, the test
 * follows the session through playing and paused, and sends pause and play keys as the system's
 * session service would. It also checks that the view's focus listener is requested during
 * playback and abandoned when the media ends.
 */
package calvarix.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import app.player.callbacks.Player;
import com.ols.student.MainActivity;
import com.ralronia.aegis.player.FragmentPlayer;
import dart.DeviceCodecs;
import io.flutter.embedding.engine.dart.DartMessenger;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/**
 * Issue 10, job 2: with showControls false the platform view owns a media session and audio focus. The view hands
 * the player over in onInitializationSuccess, which CalvaRixUiFragment calls once its SDK fragment is initialized;
 * the fragment itself stops when its controls attach (the blank colour literals of PlayerStateObserver.java:52/59),
 * so here the SDK fragment of the fixture supplies the player and the test makes that one hand-over.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformViewSessionTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // The property is set before any player or view is created.
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    /**
     * Polls done every 20 ms of looper time, sleeping 2 ms of real time, and gives up silently
     * after 1000 rounds; callers assert on their own afterwards.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 20000 && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** The system's part: its session service hands a media key to the session's callback stub. */
    private static void mediaKey(MediaSessionCompat session, int keyCode) throws Exception {
        // Reflection is needed because neither mCbStub nor its class is public. getMethod matches
        // onMediaButton by its exact parameter list, so a different signature throws
        // NoSuchMethodException.
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        Object callbacks = stub.get(session.getMediaSession());
        Method onMediaButton = callbacks.getClass().getMethod("onMediaButton", String.class, int.class, int.class,
                Intent.class, int.class, ResultReceiver.class);
        onMediaButton.setAccessible(true);
        // Only an ACTION_DOWN event is sent, with no matching key-up.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The call passes package "android", zero for the three int arguments and no result
        // receiver.
        onMediaButton.invoke(callbacks, "android", 0, 0, key, 0, null);
    }

    @Test
    public void sessionShowsPlayingThenPausedAndFocusIsAbandonedAtTheEnd() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartMessenger messenger = activity.getFlutterEngine().getDartMessenger();
        // Every message the plugin sends toward Dart is dropped, so no Dart reply ever arrives.
        messenger.setDartSide((channel, message, reply) -> { });
        HashMap<String, Object> args = new HashMap<>();
        args.put("showControls", false);
        CalvaRixUiPlatformView view = new CalvaRixUiPlatformView(activity, 4, messenger, args, activity);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Player player = FragmentPlayer.start(activity, heard);
        // The test makes the hand-over itself, and the session must be active right after it.
        view.onInitializationSuccess(null, player, false);
        assertTrue(view.mediaSessionCompat.isActive());
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));

        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        until(() -> player.getState() == 3 && player.getPlayWhenReady());
        // The session state is polled separately from the player, so a lag between the two does
        // not fail the check.
        until(() -> view.mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, view.mediaSessionCompat.getController().getPlaybackState().getState());
        // The last focus request must carry the view's own listener.
        assertSame(view.audioFocusListener, audio.getLastAudioFocusRequest().listener);

        mediaKey(view.mediaSessionCompat, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // After the pause key, the player's play-when-ready flag must drop and the session must
        // show paused.
        until(() -> !player.getPlayWhenReady());
        assertFalse(player.getPlayWhenReady());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, view.mediaSessionCompat.getController().getPlaybackState().getState());

        mediaKey(view.mediaSessionCompat, KeyEvent.KEYCODE_MEDIA_PLAY);
        until(player::getPlayWhenReady);
        assertTrue(player.getPlayWhenReady());
        // heard is filled by FragmentPlayer. The end of media must appear in it, and focus must
        // then be abandoned with the same listener.
        until(() -> heard.contains("ended"));
        assertTrue(heard.toString(), heard.contains("ended"));
        assertSame(view.audioFocusListener, audio.getLastAbandonedAudioFocusListener());
    }
}
