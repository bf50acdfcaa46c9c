package com.ralronia.aegis.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

/** The SDK's player fragment in the app: initialize, load an item from the server stand-in, play it to the end. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    private SdkServer server;

    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aegis.server");
    }

    @Test
    public void initializesAndPlaysAnItemToTheEnd() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalvaRixSupportFragment fragment = new CalvaRixSupportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Player[] player = new Player[1];
        fragment.initialize(new DownloadCallback() {
            public void onDownloadComplete() { }
            public void onDownloadFailed(PlayerViewListener view, InitError error) { heard.add("failed " + error); }
            public void onDownloadStateChanged(PlayerViewListener view, Player p, boolean load) { player[0] = p; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0] != null);
        player[0].addCallback(new PlayerCallback() {
            public void onLoading(MediaItem item) { heard.add("loading"); }
            public void onLoaded(MediaItem item) { heard.add("loaded"); }
            public void onLoadError(MediaItem item, InitError error) { heard.add("loadError"); }
            public void onError(MediaItem item, InitError error) { heard.add("error"); }
            public void onMediaEnded(MediaItem item) { heard.add("ended"); }
            public void onPlayerStateChanged(int state, boolean playWhenReady) { }
            public void onProgress(long position) { }
            public void onBufferUpdate(long bufferedPosition) { }
            public void onReady() { }
            public void onMediaTrack(MediaTrack2 track) { }
            public void onTracksChanged(TrackInfo[] available, TrackInfo[] selected) { }
            public void onPlaybackSpeedChanged(float speed) { }
        });
        Map<String, String> otp = server.issueOtp("vid-h6");
        player[0].loadItem(new MediaItem(otp.get("otp"), otp.get("playbackInfo"), null, false, null, 0L, Integer.MAX_VALUE,
                Integer.MIN_VALUE, false, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true, false, null,
                new HashMap(), null, false, null, null, null));
        for (int t = 0; t < 20000 && !heard.contains("ended"); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
    }
}
