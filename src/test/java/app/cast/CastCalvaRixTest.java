/*
 * Drives CastCalvaRix with a mocked CastContext and RemoteMediaClient. loadItem fetches the meta
 * from a local SdkServer and, for a castable item, builds one MediaLoadRequestData that the test
 * captures from the client mock. A PlayerCallback records load errors, ends and state changes as
 * strings, and the main looper is advanced by hand so that posted results arrive. updateState is
 * called directly to check how receiver states map to player states.
 */
package app.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.player.callbacks.MediaItem;
import app.player.callbacks.PlayerCallback;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/**
 * Casting an item (issue 9). A cast session needs Google Play services and a receiver device: a
 * mock stands in for the CastContext and for the session's RemoteMediaClient, and takes the load
 * request; the meta comes from the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CastCalvaRixTest {

    private SdkServer server;
    private CastCalvaRix player;
    private RemoteMediaClient client;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        // getSessionManager is stubbed so the CastContext hands back a mock rather than null; the
        // media client is then set directly with setRemoteClient.
        CastContext context = mock(CastContext.class);
        when(context.getSessionManager()).thenReturn(mock(SessionManager.class));
        player = new CastCalvaRix(context);
        client = mock(RemoteMediaClient.class);
        player.setRemoteClient(client);
        player.addCallback(new PlayerCallback() {
            public void onLoading(MediaItem item) { }
            public void onLoaded(MediaItem item) { heard.add("loaded"); }
            public void onLoadError(MediaItem item, InitError error) { heard.add("loadError " + error.errorCode + " " + error.httpStatusCode); }
            public void onError(MediaItem item, InitError error) { }
            public void onMediaEnded(MediaItem item) { heard.add("ended"); }
            public void onPlayerStateChanged(int state, boolean playWhenReady) { heard.add("state " + state + " " + playWhenReady); }
            public void onProgress(long position) { }
            public void onBufferUpdate(long bufferedPosition) { }
            public void onReady() { }
            public void onMediaTrack(MediaTrack2 track) { }
            public void onTracksChanged(TrackInfo[] available, TrackInfo[] selected) { }
            public void onPlaybackSpeedChanged(float speed) { }
        });
        // Clears anything heard while the callback was being registered, so each test's list
        // starts empty.
        heard.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("aegis.server");
        server.stop();
    }

    /**
     * Always issues a real OTP for the video so the playbackInfo is valid, then uses the given otp
     * in its place when one is passed; the remaining MediaItem arguments are the same for every
     * test.
     */
    private MediaItem item(String videoId, String otp) {
        Map<String, String> issued = server.issueOtp(videoId);
        return new MediaItem(otp != null ? otp : issued.get("otp"), issued.get("playbackInfo"), null, false, null, 0L,
                Integer.MAX_VALUE, Integer.MIN_VALUE, false, -1, true, false, false, Integer.MAX_VALUE, new String[0],
                false, true, false, null, new HashMap(), null, false, null, null, null);
    }

    /**
     * Advances the main looper 20 ms at a time with a short real sleep between steps, so work
     * running off the main thread gets time to post back; run(2000) is 100 steps.
     */
    private void run(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    @Test
    public void anEncryptedHlsItemIsLoadedOnTheReceiver() throws Exception {
        player.loadItem(item("vid-hlse", null));
        run(2000);

        ArgumentCaptor<MediaLoadRequestData> request = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        // verify with no count expects exactly one load call, and the captor keeps its request.
        verify(client).load(request.capture());
        MediaInfo info = request.getValue().getMediaInfo();
        assertEquals(server.baseUrl() + "/media/vid-hlse/index.m3u8", info.getContentId());
        assertEquals("application/x-mpegURL", info.getContentType());
        assertEquals("Test card (encrypted HLS)", info.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
        assertEquals(server.baseUrl() + "/media/vid-hlse/poster.png", info.getMetadata().getImages().get(0).getUrl().toString());
        MediaTrack captions = info.getMediaTracks().get(0);
        assertEquals(MediaTrack.TYPE_TEXT, captions.getType());
        assertEquals(server.baseUrl() + "/media/vid-hlse/en.vtt", captions.getContentId());
        assertEquals("en", captions.getLanguage());
        // the default caption track is the active one
        assertArrayEquals(new long[]{captions.getId()}, request.getValue().getActiveTrackIds());
        JSONObject custom = info.getCustomData();
        // The receiver gets the item's playbackInfo and its meta JSON in customData, and that meta
        // carries the same title.
        assertEquals(player.session.request.playbackInfo, custom.getString("playbackInfo"));
        assertEquals("Test card (encrypted HLS)", new JSONObject(custom.getString("meta")).getString("title"));
        assertTrue(request.getValue().getAutoplay());
        // the connect view's title and the player's item follow the meta
        assertEquals("Test card (encrypted HLS)", player.titleData.getValue());
        assertEquals("Test card (encrypted HLS)", player.getStatus().title);
    }

    @Test
    public void clearHlsIsNotCastAndTheListenersHearIt() throws Exception {
        player.loadItem(item("vid-h6", null));
        run(2000);
        // For the clear HLS item the client is never asked to load, and the listeners hear one
        // load error: code 3104 with HTTP status -1.
        verify(client, never()).load(any(MediaLoadRequestData.class));
        assertEquals(Arrays.asList("loadError 3104 -1"), heard);
    }

    @Test
    public void metaFailuresMapToTheSdkCodes() throws Exception {
        player.loadItem(item("vid-hlse", "not-an-otp"));
        run(2000);
        // The first load's refused OTP gives 403. The second load runs with the server stopped, so
        // its meta fetch gets no HTTP answer and the expected status is -1. item still calls
        // issueOtp after the stop, and the test expects that call to work.
        server.stop();
        player.loadItem(item("vid-hlse", null));
        run(2000);
        assertEquals(Arrays.asList("loadError 5122 403", "loadError 5124 -1"), heard);
    }

    @Test
    public void receiverStatesMapToPlayerStates() {
        when(client.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_PLAYING);
        // updateState reads the client's player state and isPaused right away, with no looper run,
        // and each of the five calls adds one heard entry.
        player.updateState();
        when(client.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_PAUSED);
        when(client.isPaused()).thenReturn(true);
        player.updateState();
        // The first IDLE, right after PAUSED, is heard as state 4; the second call with IDLE still
        // set is heard as state 1.
        when(client.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_IDLE);
        player.updateState();
        player.updateState();
        // BUFFERING with isPaused false gives state 2 with playWhenReady true, so in every step
        // playWhenReady is the negation of isPaused.
        when(client.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_BUFFERING);
        when(client.isPaused()).thenReturn(false);
        player.updateState();
        // an idle receiver straight after playing or paused is the end of the item, once
        assertEquals(Arrays.asList("state 3 true", "state 3 false", "state 4 false", "state 1 false", "state 2 true"), heard);
    }
}
