/*
 * Sends method calls on the plugin's pre-cache and settings channels through the activity's Dart
 * messenger, as Dart would, and checks their effects. A pre-cached video must later play without
 * new meta or segment requests. The settings must reach the shared preferences and the player's
 * DefaultLoadControl, and disposing the platform view must not stop its player. The pre-cache
 * manager must be created only once, and an unknown id must only be logged. runEnqueuedWork runs
 * the preload worker by hand, idle steps the main looper, and server request counts and database
 * rows are read back as evidence.
 */
package calvarix.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import app.misc2.DataHolder;
import app.player.callbacks.InitializationListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerViewListener;
import channel.MethodInvocation;
import com.ols.student.MainActivity;
import com.ralronia.aegis.player.CalvaRixSupportFragment;
import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;
import dart.DeviceCodecs;
import io.flutter.embedding.engine.dart.DartMessenger;
import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;
import offline.download.OfflineDatabase;
import precache.PreCacheManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.SdkServer;

/** Issue 7: pre-caching and the playback settings, sent on the calvarix plugin's channels. */
@RunWith(RobolectricTestRunner.class)
public class PreCacheAndSettingsTest {

    private SdkServer server;
    private MainActivity activity;
    private DartMessenger messenger;
    /**
     * Filled by replies and player callbacks while the test thread reads it, hence the
     * synchronized list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        DeviceCodecs.install();
        // Both statics outlive a test; clearing them lets each test's first call create the
        // manager with its own config.
        PreCacheManager.instance = null;
        PreCacheManager.config = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartMessenger();
        // Every message sent toward Dart is dropped.
        messenger.setDartSide((channel, message, reply) -> { });
        OfflineDatabase db = OfflineDatabase.getInstance(activity);
        // Clears pre-cache rows and cached meta so row counts and cache lookups start from empty.
        db.delete("pre_cache_album_art", null, null);
        db.delete("media_item_detail", null, null);
    }

    @After
    public void tearDown() {
        // The preload cache is static. A SimpleCache folder can be held by only one instance at a
        // time, so it is released here and the next test can open its own.
        if (VideoPreloadWorker.mCacheDataSource != null) {
            ((SimpleCache) VideoPreloadWorker.mCacheDataSource.getCache()).release();
            VideoPreloadWorker.mCacheDataSource = null;
        }
        server.stop();
        System.clearProperty("aegis.server");
    }

    private void call(String channel, String method, Map<String, Object> args) {
        // Any reply from the plugin is recorded with a "reply" prefix, which lets tests assert
        // that none came.
        messenger.sendFromDart(channel, new MethodInvocation(method, args), new DataHolder() {
            @Override
            public void send(Object message) {
                heard.add("reply " + message);
            }
        });
    }

    /**
     * Builds a pre-cache call's arguments: the media id and a cache size in megabytes.
     */
    private HashMap<String, Object> preCache(String mediaId, int sizeInMb) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("mediaId", mediaId);
        args.put("cacheSizeInMb", sizeInMb);
        return args;
    }

    /**
     * Advances ms of looper time in 20 ms steps with a 5 ms real sleep each, so idle(100) is 5
     * steps and about 25 ms of wall time.
     */
    private void idle(long ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Counts pre_cache_album_art rows whose meta_url equals the given path.
     */
    private int preCachedRows(String metaPath) {
        try (Cursor c = OfflineDatabase.getInstance(activity).dbHelper.getReadableDatabase().query("pre_cache_album_art",
                new String[]{"file_path"}, "meta_url = ?", new String[]{metaPath}, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Sums the request counts of every server path under /media/<id>/seg; three segments fetched
     * once each give 3.
     */
    private int segmentRequests(String videoId) {
        int n = 0;
        for (Map.Entry<String, Integer> e : server.requests.entrySet()) {
            if (e.getKey().startsWith("/media/" + videoId + "/seg")) n += e.getValue();
        }
        return n;
    }

    private Player startPlayer() {
        CalvaRixSupportFragment fragment = new CalvaRixSupportFragment();
        // commitNow attaches the fragment before initialize is called. The idle then runs posted
        // work, so the success callback can fill the array; otherwise null is returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Player[] player = new Player[1];
        fragment.initialize(new InitializationListener() {
            public void onPlayerReleased() { }
            public void onInitializationFailure(PlayerViewListener view, InitError error) { heard.add("failed " + error); }
            public void onInitializationSuccess(PlayerViewListener view, Player p, boolean load) { player[0] = p; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        lastFragment = fragment;
        return player[0];
    }

    /**
     * Set by startPlayer so a test can reach the fragment's initializer afterwards.
     */
    private CalvaRixSupportFragment lastFragment;

    /**
     * Waits for the pre-cache's work request and runs it as WorkManager would: under Robolectric
     * WorkManager's scheduler takes the app for a secondary process and runs nothing.
     */
    private void runEnqueuedWork() throws Exception {
        // Polls for up to 50 rounds of 100 ms for work tagged with the worker's class name, then
        // requires exactly one item.
        List<WorkInfo> work = Collections.emptyList();
        for (int t = 0; t < 5000 && work.isEmpty(); t += 100) {
            idle(100);
            work = WorkManager.getInstance(activity).getWorkInfosByTag(VideoPreloadWorker.class.getName()).get();
        }
        assertEquals(1, work.size());
        String id = work.get(0).getId().toString();
        // The stored input is read on another thread, because Room refuses database queries on the
        // main thread by default.
        Data input = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(activity)
                .getWorkDatabase().workSpecDao().getWorkSpec(id).input).get();
        // The parameters reuse the work's id and input, and doWork is called directly and must
        // succeed.
        WorkerParameters params = new WorkerParameters(work.get(0).getId(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        assertEquals(ListenableWorker.Result.success(), new VideoPreloadWorker(activity, params).doWork());
    }

    /** Job 1: a pre-cached item then loads without asking the server for its meta or segments. */
    @Test
    public void aPreCachedItemLoadsFromTheCache() throws Exception {
        call(CalvaRixPlugin.PRECACHE_CHANNEL, "calvaRixPreCaching", preCache("vid-h6", 5));
        runEnqueuedWork();
        // Waits up to 150 rounds for the meta row and at least three segment requests, then
        // requires exactly one row and three requests.
        for (int t = 0; t < 15000 && (preCachedRows("/api/meta/vid-h6") == 0 || segmentRequests("vid-h6") < 3); t += 100) {
            idle(100);
        }
        assertEquals(1, preCachedRows("/api/meta/vid-h6"));
        assertEquals(3, segmentRequests("vid-h6"));
        // Meta requests made so far are the baseline; playback must add none.
        int metaRequests = server.requests.getOrDefault("/api/meta/vid-h6", 0);

        Player player = startPlayer();
        player.addCallback(new PlayerCallback() {
            public void onLoading(MediaItem item) { }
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
        player.loadItem(new MediaItem(otp.get("otp"), otp.get("playbackInfo"), null, false, null, 0L, Integer.MAX_VALUE,
                Integer.MIN_VALUE, false, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true, false, null,
                new HashMap(), null, false, null, null, null));
        // Runs until the end of media, for at most 1000 rounds.
        for (int t = 0; t < 20000 && !heard.contains("ended"); t += 20) {
            idle(20);
        }
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
        // Playback must add no meta request and no segment request beyond the three made while
        // pre-caching.
        assertEquals(metaRequests, (int) server.requests.getOrDefault("/api/meta/vid-h6", 0));
        assertEquals(3, segmentRequests("vid-h6"));
        // No call on the channels may have replied.
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("reply")));
    }

    /** Job 2: the settings reach the player's load control and the platform view's dispose. */
    @Test
    public void theSettingsSetTheBufferingGoalAndKeepThePlayerOnDispose() throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        // maxBufferMs 30000 must reach the load control as 30,000,000 µs. It is read by reflection
        // because maxBufferUs is private.
        args.put("maxBufferMs", 30000);
        // The mode is sent as the Dart enum's full string and must be stored as the constant name.
        args.put("vdoPlaybackMode", "VdoPlaybackMode.continuePlaybackOnBackPress");
        call(CalvaRixPlugin.SETTINGS_CHANNEL, "applyVdoPlaybackSettings", args);
        SharedPreferences settings = activity.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE);
        assertEquals("CONTINUE_PLAYBACK_ON_BACK_PRESS", settings.getString("VDO_REQUESTED_PLAYBACK_MODE", null));
        // No download location was sent, so none may be stored.
        assertNull(settings.getString("VDO_DOWNLOAD_LOCATION", null));

        startPlayer();
        DefaultLoadControl loadControl = lastFragment.initializer.loadControl;
        assertNotNull(loadControl);
        Field maxBuffer = DefaultLoadControl.class.getDeclaredField("maxBufferUs");
        maxBuffer.setAccessible(true);
        assertEquals(30000_000L, maxBuffer.getLong(loadControl));

        CalvaRixUiPlatformView view = new CalvaRixUiPlatformView(activity, 4, messenger, new HashMap<>(), activity);
        // added without a container: its controls never attach to the window
        activity.getSupportFragmentManager().beginTransaction().add(view.playerFragment, "player").commitNow();
        List<String> calls = new ArrayList<>();
        // The view's player is replaced by a proxy that records each method name and returns null,
        // so dispose can be checked without real playback.
        view.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, margs) -> { calls.add(method.getName()); return null; });
        view.dispose();
        // dispose must not call stop, and nothing may have been heard.
        assertTrue(calls.toString(), !calls.contains("stop"));
        assertTrue(heard.isEmpty());
    }

    /** The manager is created once, with the first request's config. */
    @Test
    public void theManagerIsCreatedOnceWithTheFirstConfig() throws Exception {
        // The first call asks for 7 MB and creates the manager.
        call(CalvaRixPlugin.PRECACHE_CHANNEL, "calvaRixPreCaching", preCache("vid-h6", 7));
        PreCacheManager first = PreCacheManager.instance;
        // The second call asks for 9 MB; it must reuse the instance and leave the size at 7.
        call(CalvaRixPlugin.PRECACHE_CHANNEL, "calvaRixPreCaching", preCache("vid-dash", 9));
        assertSame(first, PreCacheManager.instance);
        assertEquals(7, PreCacheManager.config.sizeInMegabytes);
        // Lets the started background work run before tearDown releases the cache.
        idle(3000);
    }

    /** An unknown media id is reported in the log and nothing is cached. */
    @Test
    public void anUnknownMediaIdIsReportedNotCached() throws Exception {
        ShadowLog.clear();
        // The server knows no vid-none, and the manager must log an error mentioning 404 under its
        // tag.
        call(CalvaRixPlugin.PRECACHE_CHANNEL, "calvaRixPreCaching", preCache("vid-none", 5));
        boolean reported = false;
        for (int t = 0; t < 5000 && !reported; t += 100) {
            idle(100);
            reported = ShadowLog.getLogsForTag("PreCacheManager").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("404"));
        }
        assertTrue(reported);
        // Waits a further 500 ms so a late write would show, then requires no row and no playlist
        // request.
        idle(500);
        assertEquals(0, preCachedRows("/api/meta/vid-none"));
        assertEquals(0, (int) server.requests.getOrDefault("/media/vid-none/index.m3u8", 0));
    }
}
