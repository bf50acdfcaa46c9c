/*
 * Plays DASH items from a local SdkServer through MainActivity and FragmentPlayer. Each test
 * checks which error code an item ends in, which DRM level the player was last built for, and how
 * often the server was asked for the manifest or a licence. setUp starts the server, points the
 * aegis.server system property at it and installs DeviceCodecs before any activity exists.
 * tearDown undoes both, so tests don't leak server state into each other. The last test uses
 * DrmSessionManager on its own, with no playback.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;

import app.player.callbacks.Player;
import app.player2.DrmLevel;
import app.player3.PlayerDelegate;
import com.ols.student.MainActivity;
import dart.DeviceCodecs;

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
import org.robolectric.RuntimeEnvironment;

import com.ralronia.aegis.player.FragmentPlayer;

import server.SdkServer;

/** Issue 5: a Widevine DASH item goes through the SDK's session manager and ends in the code's error. */
@RunWith(RobolectricTestRunner.class)
public class DashDrmTest {

    private SdkServer server;
    /**
     * Shared with the player, which appends its events here, and read by the loop in play;
     * synchronized so both sides may touch it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * One-element array so level can reach the current test's player after play has returned.
     */
    private final Player[] player = new Player[1];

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

    /**
     * Builds a fresh activity per call, starts the player on heard and loads the item. The loop
     * counts t in 20 ms steps of fake time up to 20 s, sleeping 10 ms of real time per step. It
     * stops at "ended" or at the first event starting with "error" or "loadError". Returns heard
     * itself, so assertions can print every event on failure.
     */
    private List<String> play(String videoId) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        player[0] = FragmentPlayer.start(activity, heard);
        player[0].loadItem(FragmentPlayer.item(server, videoId));
        for (int t = 0; t < 20000 && !heard.contains("ended") && heard.stream().noneMatch(h -> h.startsWith("error") || h.startsWith("loadError")); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return heard;
    }

    /**
     * A dash item names a Widevine licence server and its manifest signals Widevine: the player
     * opens a DRM session on the device's MediaDrm, which here has no Widevine to open, so the
     * item ends in 6151 (the protected content could not be set up) before any licence request.
     * Its meta lists other codes in dash.errorCodesAL3, so it stays on L1.
     */
    @Test
    public void aWidevineItemEndsInTheCodesError() throws Exception {
        // The message is heard's text, so a failure shows the whole event trail.
        assertTrue(play("vid-dashwv").toString(), heard.contains("loadError 6151"));
        assertEquals(DrmLevel.L1, level());
        // No request path starts with /api/license/, showing the failure happened before any
        // licence was asked for.
        assertTrue(server.requests.keySet().toString(), server.requests.keySet().stream().noneMatch(p -> p.startsWith("/api/license/")));
    }

    /** A clear dash item (its meta names the licence server all the same) plays to its end. */
    @Test
    public void aClearDashItemPlays() throws Exception {
        assertTrue(play("vid-dash").toString(), heard.contains("ended"));
    }

    /** The level the player's DRM sessions were last built for. */
    private DrmLevel level() {
        // The cast throws ClassCastException if FragmentPlayer.start did not return a
        // PlayerDelegate.
        return ((PlayerDelegate) player[0]).session.player.drmLevel;
    }

    /**
     * The meta of vid-dashl3 lists 6151 in dash.errorCodesAL3: the first failure, before anything
     * has played, rebuilds the player on L3 (Widevine forced to securityLevel L3); that one fails at
     * the device too and, on L3 already, ends the item.
     */
    @Test
    public void aListedCodeFallsBackToL3Once() throws Exception {
        assertTrue(play("vid-dashl3").toString(), heard.contains("loadError 6151"));
        assertEquals(DrmLevel.L3, level());
    }

    /**
     * A critical error (5110: the manifest is gone) before anything has played is retried once
     * through prepare; the second one ends the item.
     */
    @Test
    public void aCriticalErrorIsRetriedOnce() throws Exception {
        assertTrue(play("vid-dashgone").toString(), heard.contains("loadError 5110"));
        // media3 asks for a manifest up to four times per load (its load policy retries three times).
        int asked = server.requests.get("/media/vid-dashgone/manifest.mpd");
        // More than 4 proves a second load happened, and at most 8 rules out a third: for example,
        // 4 requests from the first load plus up to 4 from the retry.
        assertTrue(String.valueOf(asked), asked > 4 && asked <= 2 * 4);
    }

    /**
     * With 5110 listed in dash.errorCodesAL3 the first 5110 falls back to L3 rather than being
     * retried, and the second, listed and so no longer critical before playback, ends the item.
     */
    @Test
    public void aListedCriticalCodeFallsBackAndIsNotRetried() throws Exception {
        assertTrue(play("vid-dashgonel3").toString(), heard.contains("loadError 5110"));
        assertEquals(DrmLevel.L3, level());
        // The same bounds here: the L3 rebuild is the second load, and no third load means the
        // second 5110 was not retried.
        int asked = server.requests.get("/media/vid-dashgonel3/manifest.mpd");
        assertTrue(String.valueOf(asked), asked > 4 && asked <= 2 * 4);
    }

    /** The session manager answers items without DRM as unsupported and builds one session manager per configuration. */
    @Test
    public void oneSessionManagerPerDrmConfiguration() {
        DrmSessionManager manager = new DrmSessionManager(RuntimeEnvironment.getApplication());
        assertSame(androidx.media3.exoplayer.drm.DrmSessionManager.DRM_UNSUPPORTED,
                manager.get(androidx.media3.common.MediaItem.fromUri("http://127.0.0.1/a.mpd")));
        HashMap<String, String> params = new HashMap<>();
        params.put("otp", "o");
        params.put("l3EnforcementValue", "true");
        // The params become the licence request headers of a Widevine configuration, giving get a
        // DRM item to build a manager for.
        androidx.media3.common.MediaItem item = new androidx.media3.common.MediaItem.Builder().setUri("http://127.0.0.1/a.mpd")
                .setDrmConfiguration(new androidx.media3.common.MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                        .setLicenseUri("https://license.ralronia.com/x").setLicenseRequestHeaders(params).build()).build();
        androidx.media3.exoplayer.drm.DrmSessionManager first = manager.get(item);
        assertTrue(first instanceof DefaultDrmSessionManager);
        // assertSame compares references, so the second get must return the cached manager rather
        // than an equal new one.
        assertSame(first, manager.get(item));
    }
}
