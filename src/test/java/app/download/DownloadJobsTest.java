/*
 * Runs the download flow end to end on Robolectric against a local SdkServer. SessionHolder
 * fetches an item's download options; DownloadManager starts a download through the app's service,
 * which the test then creates and runs by hand; and an observer records every status event as a
 * string. Later tests query, remove and resume downloads, and play a downloaded item with the
 * server stopped. The main looper is stepped with short real sleeps so background work can post
 * its results, and setUp installs the device codecs and a validated network before any of it.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadProgress;
import androidx.media3.exoplayer.offline.DownloadRequest;

import app.download2.DownloadUtil;
import app.player.callbacks.Player;
import com.ols.student.MainActivity;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;
import com.ralronia.aegis.player.FragmentPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import firebase.messaging.dispatch.FirebaseTaskRunnable;
import model.InitError;
import offline.download.TrackSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.SdkServer;
import session.SessionHolder;

/** Download options, a download to completion with its events, the query and the deletion, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private SdkServer server;
    /**
     * What the options listener hears, errors and option sets alike; exactly one answer per
     * request is expected.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Observer events as text, for example "changed vid-dash 3", in the order they are heard.
     */
    private final List<String> events = new ArrayList<>();
    /** The download service the system runs for a test; it is destroyed after it (media3 attaches one at a time). */
    private ServiceController<VdoDownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        // The device's part: its decoders (the video tracks listed are those it can decode).
        dart.DeviceCodecs.install();
        validatedNetwork();
    }

    /** The system's part: a validated network, which media3's download requirements ask for. */
    public static void validatedNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        // Null when a test never reached the service start.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * Each step first sleeps 20 ms of real time, so other threads can queue work, then runs
     * everything queued on the main looper.
     */
    private void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TrackSelector options(String videoId) throws Exception {
        Map<String, String> otp = server.issueOtp(videoId);
        // The answer arrives later, so the loop below idles up to 500 steps, about ten seconds of
        // sleeps, until the list is no longer empty.
        new SessionHolder(RuntimeEnvironment.getApplication()).requestWithOtp(otp.get("otp"), otp.get("playbackInfo"),
                null, new DownloadListener() {
                    @Override
                    public void onDownloadOptionsError(InitError error) {
                        answers.add(error);
                    }

                    @Override
                    public void onDownloadOptions(TrackSelector options) {
                        answers.add(options);
                    }
                });
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            idle(1);
        }
        // More than one answer fails here; a single error answer fails at the cast below instead.
        assertEquals(1, answers.size());
        return (TrackSelector) answers.get(0);
    }

    @Test
    public void theOptionsOfAnItemListItsTracks() throws Exception {
        TrackSelector options = options("vid-dash");
        assertEquals("vid-dash", options.mediaId);
        // These indices, 0 and 1, are the ones download later passes to startDownload.
        assertEquals(2, options.tracks.length);
        assertEquals(2, options.tracks[0].type);
        assertEquals(1, options.tracks[1].type);
        assertTrue(options.streamUrl.endsWith("/media/vid-dash/manifest.mpd"));
        assertTrue(options.licenseUrl.contains("/api/license/vid-dash?"));
        assertEquals(1, options.captions.size());
    }

    /** The download status API with an observer that adds what it hears to events. */
    private DownloadManager listenedManager() {
        // Every callback appends one line naming the event, the id and the one field that matters
        // for it: status, progress or reason.
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addEventListener(new DownloadObserver() {
            @Override
            public void onDownloadCompleted(String id, DownloadInfo info) {
                events.add("completed " + id + " " + info.progress);
            }

            @Override
            public void onDownloadChanged(String id, DownloadInfo info) {
                events.add("changed " + id + " " + info.status);
            }

            @Override
            public void onDownloadDeleted(String id) {
                events.add("deleted " + id);
            }

            @Override
            public void onDownloadAdded(String id, DownloadInfo info) {
                events.add("added " + id + " " + info.status);
            }

            @Override
            public void onDownloadFailed(String id, DownloadInfo info) {
                events.add("failed " + id + " " + info.reason);
            }
        });
        return manager;
    }

    /** Downloads both tracks of the options, running the service the app starts, until it completes. */
    private void download(DownloadManager manager, TrackSelector options)
            throws InterruptedException {
        // Track indices 0 and 1 pick both listed tracks. The app answers by starting the download
        // service, and the loop below polls for that intent.
        manager.activeDownloads.startDownload(options, new int[]{0, 1}, "Test card", "");
        Intent add = null;
        for (int i = 0; i < 500 && add == null; i++) {
            idle(1);
            add = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The system's part: it runs the service the app started.
        service = Robolectric.buildService(VdoDownloadService.class, add).create().startCommand(0, 1);
        // If completion is never heard, the loop gives up after 500 steps and the caller's
        // assertions report it.
        for (int i = 0; i < 500 && !events.contains("completed " + options.mediaId + " 100"); i++) {
            idle(1);
        }
    }

    @Test
    public void aClearItemDownloadsIsQueriedAndDeleted() throws Exception {
        TrackSelector options = options("vid-dash");
        DownloadManager manager = listenedManager();
        download(manager, options);
        // A download may report its progress more than once while it runs.
        assertEquals("[added vid-dash 2, changed vid-dash 3, completed vid-dash 100]",
                new ArrayList<>(new java.util.LinkedHashSet<>(events)).toString());

        List<DownloadInfo> found = new ArrayList<>();
        // Filtering on status 5, the value a completed download maps to, hands the matches to the
        // callback once the looper runs.
        manager.query(new String[]{"vid-dash"}, new int[]{5}, found::addAll);
        idle(50);
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).status);

        // Removal goes through the service too: the app starts it again, and the test delivers
        // that intent with start id 2.
        manager.remove("vid-dash");
        idle(50);
        service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle(100);
        assertEquals("deleted vid-dash", events.get(events.size() - 1));
    }

    /**
     * A stored download deleted in a later run of the app, whose status API has told its observers
     * nothing of it yet, is heard changing and deleted, not as an added download.
     */
    @Test
    public void aStoredDownloadDeletedInALaterRunIsNotHeardAsAdded() throws Exception {
        DownloadManager manager = listenedManager();
        download(manager, options("vid-dash"));
        // Emptying notifiedIds makes the dispatcher act as a fresh run that has reported nothing
        // for this id, and events are cleared so only the removal's reports remain.
        manager.statusDispatcher.notifiedIds.clear();
        events.clear();
        manager.remove("vid-dash");
        idle(50);
        service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle(100);
        // Reports of the poster's and captions' downloads may still come in; the removal's are those in status 7.
        assertEquals("[changed vid-dash 7, deleted vid-dash]",
                events.stream().filter(e -> e.endsWith(" 7") || e.startsWith("deleted")).distinct().collect(Collectors.toList()).toString());
    }

    /** Resuming a download (FirebaseTaskRunnable case 4) once more builds no further download manager: a folder has one. */
    @Test
    public void resumingADownloadBuildsNoFurtherDownloadManager() {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = DownloadManager.getInstance(app);
        // The request's data names the folder as the download directory's exoplayer subfolder,
        // under the localStorageFolder key that DownloadInfo also reads.
        String folder = "{\"localStorageFolder\":\"" + new File(DownloadUtil.getDownloadDirectory(app), "exoplayer") + "\"}";
        // A stopped record with stop reason 1 and no progress, built by hand.
        Download download = new Download(new DownloadRequest.Builder("vid-dash", Uri.parse("https://a.example/m.mpd"))
                .setData(folder.getBytes(StandardCharsets.UTF_8)).build(), Download.STATE_STOPPED, 0, 0, 0, 1, 0, new DownloadProgress());
        new FirebaseTaskRunnable(manager.activeDownloads, download, "vid-dash", 4).run();
        // Counted after the first resume, which may build the folder's manager; the second resume
        // must leave the count unchanged.
        long managers = managerThreads();
        new FirebaseTaskRunnable(manager.activeDownloads, download, "vid-dash", 4).run();
        assertEquals(managers, managerThreads());
    }

    private static long managerThreads() {
        // Counts live threads with media3's download manager thread name, one per running manager.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:DownloadManager")).count();
    }

    /**
     * A download made through the SDK plays with the server stopped: the loader finds the download
     * and takes the offline path (PlaybackTask case 1), which reads the item's meta that
     * DownloadStarter filed in the download's spec ("dss.meta"), and the player reads the media
     * from the download cache. The query's record gives the duration from that meta.
     */
    @Test
    public void aDownloadedItemPlaysWithTheServerStopped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TrackSelector options = options("vid-dash");
        DownloadManager manager = listenedManager();
        download(manager, options);
        assertTrue(events.toString(), events.contains("completed vid-dash 100"));
        List<DownloadInfo> found = new ArrayList<>();
        manager.query(new String[]{"vid-dash"}, new int[]{5}, found::addAll);
        idle(50);
        // The 3000 comes from the meta filed with the download.
        assertEquals(3000L, found.get(0).mediaInfo.durationMs);
        // The OTP is issued before the server stops. After that, any network fetch by the player
        // fails, so reaching the end shows the offline path was taken.
        Map<String, String> otp = server.issueOtp("vid-dash");
        server.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // heard is a synchronized list because events may be added from threads other than the
        // test's.
        Player player = FragmentPlayer.start(activity, heard);
        player.loadItem(FragmentPlayer.item(otp.get("otp"), otp.get("playbackInfo"), null, null));
        // Stops early on the first loadError, so a failure shows at once in the assertion message.
        play(heard, "loadError");
        assertTrue(heard.toString(), heard.contains("loaded") && heard.contains("ended"));
        // The download goes, so that later tests play the item from the server.
        manager.remove("vid-dash");
        idle(50);
        service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle(100);
        // The download index no longer holds the record once the service has run the removal.
        assertEquals(null, DownloadUtil.getDownloadIndex(app).getDownload("vid-dash"));
    }

    /** Runs the looper until the item ends or an event starting with stop is heard. */
    private static void play(List<String> heard, String stop) throws InterruptedException {
        // Allows up to 20000 ms of looper time in 20 ms steps, 1000 steps in all, each with a 2 ms
        // real sleep; the list is checked before every step.
        for (int t = 0; t < 20000 && !heard.contains("ended") && heard.stream().noneMatch(e -> e.startsWith(stop)); t += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }
}
