/*
 * Plays items end to end in Robolectric through the Player of the SDK's fragment. setUp starts an
 * SdkServer, points aegis.server at it, installs DeviceCodecs and mounts the player through
 * FragmentPlayer, whose events collect in heard. Most tests load an item and step the main looper
 * with run until a chosen event is heard, then assert on heard or on the server's request counts.
 * Others build HlsPlayer, VideoPlayerImpl or PlayerDelegate directly to check a single step:
 * replies to a metadata fetch, licence carry-over between requests, and loads after the player has
 * left its view.
 */
package com.ralronia.aegis.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player2.DrmLevel;
import app.player3.HlsPlayer;
import app.player3.PlaybackRequest;
import app.player3.PlayerDelegate;
import app.player3.VideoPlayerImpl;
import com.sun.net.httpserver.HttpServer;
import com.ols.student.MainActivity;
import dart.DeviceCodecs;
import model.TrackInfo;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

/** The SDK's player fragment in the app: initialize, load an item from the server stand-in, play it. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    private SdkServer server;

    private MainActivity activity;

    private Player player;

    /**
     * Event strings in arrival order. heard.toString() is used as the assertion message, so a
     * failure shows everything that was heard.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        player = FragmentPlayer.start(activity, heard);
        // A null player means initialization failed, and the message then shows the "failed code"
        // entry.
        assertTrue(heard.toString(), player != null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    /** Runs the looper until the item ends or an event starting with stop is heard. */
    private void run(String stop) throws InterruptedException {
        // At most 1000 steps of 20 ms of looper time, about 20 s. The short real sleep lets other
        // threads progress between steps. The loop also stops on "ended", so a wait for "ready"
        // returns if the item finishes first. startsWith lets "loadError" match any code.
        for (int t = 0; t < 20000 && !heard.contains("ended") && heard.stream().noneMatch(e -> e.startsWith(stop)); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    @Test
    public void playsAnH6ItemWithSeekSpeedAndCaptionsToTheEnd() throws Exception {
        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        run("ready");
        // Waits up to 5 s of looper time for state 3 before the duration is read.
        for (int t = 0; t < 5000 && player.getState() != 3; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertEquals(3, player.getState());
        // The duration is expected within 200 ms of 3000.
        assertEquals(3000, player.getDuration(), 200);
        player.seekTo(2000);
        player.setSpeed(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPosition() >= 2000);
        assertEquals(1.5f, player.getSpeed(), 0.0f);
        TrackInfo french = null;
        // Keeps the last type-3 track whose language is fr.
        for (TrackInfo track : player.getTrackArray()) {
            if (track.type == 3 && "fr".equals(track.language)) {
                french = track;
            }
        }
        player.setTracks(new TrackInfo[]{french});
        // About 500 ms of looper steps let the track change take effect before the selection is
        // read.
        for (int t = 0; t < 500; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(java.util.Arrays.asList(player.getSelectedTracks()).contains(french));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("speed 1.5") && heard.contains("ended"));
    }

    /** A second load of an item (a new OTP) plays from the meta stored at the first, without asking the server again. */
    @Test
    public void aSecondLoadOfAnItemTakesItsStoredMeta() throws Exception {
        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        // The first load stops once "loaded" is heard, by which point its meta is stored; the
        // second load, with a new OTP, then plays to the end.
        run("loaded");
        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        run("ended");
        assertTrue(heard.toString(), heard.contains("ended"));
        // The meta endpoint was requested only once across both loads.
        assertEquals(1, (int) server.requests.get("/api/meta/vid-h6"));
    }

    @Test
    public void playsAnEncryptedHlsItemThroughItsPlaybackInfo() throws Exception {
        player.loadItem(FragmentPlayer.item(server, "vid-hlse"));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
    }

    @Test
    public void playsAnOpenUrl() throws Exception {
        player.loadItem(FragmentPlayer.item(null, null, "vid-url", server.baseUrl() + "/media/vid-url/video.mp4"));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
    }

    /** A playback info answered without a cookie, and a refusal without a body, each still reach the player. */
    @Test
    public void playbackInfoWithoutCookieOrErrorBodyIsAnswered() throws Exception {
        // A local HttpServer on a free port answers /a/. A query ending in o=ok gets 200 with a
        // Base64-encoded JSON body and no cookie; anything else gets 500 with length -1, which
        // sends no body.
        HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        info.createContext("/a/", exchange -> {
            byte[] body = Base64.encode("{\"url\":\"u\",\"id\":\"v\",\"title\":\"t\",\"duration\":\"3\"}".getBytes(), Base64.NO_WRAP);
            boolean ok = exchange.getRequestURI().getQuery().endsWith("o=ok");
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? body.length : -1);
            if (ok) exchange.getResponseBody().write(body);
            exchange.close();
        });
        info.start();
        // HlsPlayer reads this address, so its requests go to the local server rather than the
        // SdkServer.
        System.setProperty("aegis.server", "http://127.0.0.1:" + info.getAddress().getPort());
        HlsPlayer hls = new HlsPlayer(activity, null, null, null);
        try {
            hls.fetchMetadata("ok");
            // The check runs right after the call, so fetchMetadata must have queued the message
            // before returning: the 200 reply leaves one with what 2, the 500 reply one with what
            // 1.
            assertTrue(hls.handler.hasMessages(2));
            hls.fetchMetadata("gone");
            assertTrue(hls.handler.hasMessages(1));
        } finally {
            info.stop(0);
        }
    }

    /** A load that comes after the player left its view (state 3) is dropped. */
    @Test
    public void aLoadAfterThePlayerLeftItsViewIsDropped() {
        ((PlayerDelegate) player).transitionTo(3, null);
        // After transitionTo(3), a load reports nothing, not even "loading".
        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.toString(), heard.contains("loading"));
    }

    /** An open URL without a licence URL, after one with it, is built without that licence. */
    @Test
    public void anOpenUrlKeepsNoLicenceOfTheRequestBefore() {
        VideoPlayerImpl open = new VideoPlayerImpl(activity, null, null, null);
        // The first request carries a licence URL and the second has none; only the state left by
        // the second matters.
        for (String licence : new String[]{"https://license.example/wv", null}) {
            MediaItem item = new MediaItem(null, null, null, false, "vid-url", 0L, Integer.MAX_VALUE, Integer.MIN_VALUE,
                    false, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true, false, null,
                    new HashMap(), null, false, null, server.baseUrl() + "/media/vid-url/video.mp4", licence);
            open.onRequest(new PlaybackRequest(item, null, 0, null, null, null, null, null, null, 1f, true, false, false,
                    null, true));
        }
        // The media item reflects the latest request, so no DRM configuration remains from the
        // first one.
        assertNull(open.createMediaItem("ua", DrmLevel.L1).localConfiguration.drmConfiguration);
    }

    @Test
    public void reportsTheServersRefusals() throws Exception {
        MediaItem good = FragmentPlayer.item(server, "vid-h6");
        // An OTP the server never issued, paired with a valid playbackInfo.
        player.loadItem(FragmentPlayer.item("bad-otp", good.playbackInfo, null, null));
        run("loadError");
        // A playbackInfo naming a video id the server does not know, paired with good's valid
        // token.
        String unknown = Base64.encodeToString("{\"videoId\":\"nope\"}".getBytes(), Base64.NO_WRAP);
        player.loadItem(FragmentPlayer.item(good.token, unknown, null, null));
        // run first stops at any load error, then waits specifically for 5135; both codes must
        // have been heard.
        run("loadError 5135");
        assertTrue(heard.toString(), heard.contains("loadError 5122") && heard.contains("loadError 5135"));
    }

    @Test
    public void refusesToPlayWithAdbEnabled() throws Exception {
        // With adb_enabled set to 1, the load is expected to end with error 1202 and never play to
        // the end.
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
        player.loadItem(FragmentPlayer.item(server, "vid-h6"));
        run("error");
        assertTrue(heard.toString(), heard.contains("error 1202") && !heard.contains("ended"));
    }
}
