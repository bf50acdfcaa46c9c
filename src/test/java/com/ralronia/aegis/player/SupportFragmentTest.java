package com.ralronia.aegis.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import app.player.callbacks.DownloadCallback;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerViewListener;
import com.ols.student.MainActivity;
import dart.DeviceCodecs;
import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;
import offline.download.OfflineDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh install: no meta or resume position kept from an earlier test's items.
        OfflineDatabase.getInstance(activity).delete("media_item_detail", null, null);
        OfflineDatabase.getInstance(activity).delete("auto_resume", null, null);
        CalvaRixSupportFragment fragment = new CalvaRixSupportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.initialize(new DownloadCallback() {
            public void onDownloadComplete() { }
            public void onDownloadFailed(PlayerViewListener view, InitError error) { heard.add("failed " + error); }
            public void onDownloadStateChanged(PlayerViewListener view, Player p, boolean load) { player = p; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), player != null);
        player.addCallback(new PlayerCallback() {
            public void onLoading(MediaItem item) { heard.add("loading"); }
            public void onLoaded(MediaItem item) { heard.add("loaded"); }
            public void onLoadError(MediaItem item, InitError error) { heard.add("loadError " + error.errorCode); }
            public void onError(MediaItem item, InitError error) { heard.add("error " + error.errorCode); }
            public void onMediaEnded(MediaItem item) { heard.add("ended"); }
            public void onPlayerStateChanged(int state, boolean playWhenReady) { }
            public void onProgress(long position) { }
            public void onBufferUpdate(long bufferedPosition) { }
            public void onReady() { heard.add("ready"); }
            public void onMediaTrack(MediaTrack2 track) { }
            public void onTracksChanged(TrackInfo[] available, TrackInfo[] selected) { }
            public void onPlaybackSpeedChanged(float speed) { heard.add("speed " + speed); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    private static MediaItem item(String otp, String playbackInfo, String id, String url) {
        return new MediaItem(otp, playbackInfo, null, false, id, 0L, Integer.MAX_VALUE, Integer.MIN_VALUE, false, -1, true,
                false, false, Integer.MAX_VALUE, new String[0], false, true, false, null, new HashMap(), null, false,
                null, url, null);
    }

    private MediaItem item(String videoId) {
        Map<String, String> otp = server.issueOtp(videoId);
        return item(otp.get("otp"), otp.get("playbackInfo"), null, null);
    }

    /** Runs the looper until the item ends or an event starting with stop is heard. */
    private void run(String stop) throws InterruptedException {
        for (int t = 0; t < 20000 && !heard.contains("ended") && heard.stream().noneMatch(e -> e.startsWith(stop)); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    @Test
    public void playsAnH6ItemWithSeekSpeedAndCaptionsToTheEnd() throws Exception {
        player.loadItem(item("vid-h6"));
        run("ready");
        for (int t = 0; t < 5000 && player.getState() != 3; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertEquals(3, player.getState());
        assertEquals(3000, player.getDuration(), 200);
        player.seekTo(2000);
        player.setSpeed(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPosition() >= 2000);
        assertEquals(1.5f, player.getVolume(), 0.0f);
        TrackInfo french = null;
        for (TrackInfo track : player.getTrackArray()) {
            if (track.type == 3 && "fr".equals(track.language)) {
                french = track;
            }
        }
        player.setTracks(new TrackInfo[]{french});
        for (int t = 0; t < 500; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(java.util.Arrays.asList(player.getSelectedTracks()).contains(french));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("speed 1.5") && heard.contains("ended"));
    }

    @Test
    public void playsAnEncryptedHlsItemThroughItsPlaybackInfo() throws Exception {
        player.loadItem(item("vid-hlse"));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
    }

    @Test
    public void playsAnOpenUrl() throws Exception {
        player.loadItem(item(null, null, "vid-url", server.baseUrl() + "/media/vid-url/video.mp4"));
        run("ended");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
    }

    @Test
    public void reportsTheServersRefusals() throws Exception {
        MediaItem good = item("vid-h6");
        player.loadItem(item("bad-otp", good.playbackInfo, null, null));
        run("loadError");
        String unknown = Base64.encodeToString("{\"videoId\":\"nope\"}".getBytes(), Base64.NO_WRAP);
        player.loadItem(item(good.token, unknown, null, null));
        run("loadError 5135");
        assertTrue(heard.toString(), heard.contains("loadError 5122") && heard.contains("loadError 5135"));
    }

    @Test
    public void refusesToPlayWithAdbEnabled() throws Exception {
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
        player.loadItem(item("vid-h6"));
        run("error");
        assertTrue(heard.toString(), heard.contains("error 1202") && !heard.contains("ended"));
    }
}
