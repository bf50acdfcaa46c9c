package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    private final List<Object> answers = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        // The device's part: its decoders (the video tracks listed are those it can decode).
        dart.DeviceCodecs.install();
        // The system's part: a validated network, which media3's download requirements ask for.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TrackSelector options(String videoId) throws Exception {
        Map<String, String> otp = server.issueOtp(videoId);
        new SessionHolder(RuntimeEnvironment.getApplication()).requestWithOtp(otp.get("otp"), otp.get("playbackInfo"),
                null, new DownloadListener() {
                    @Override
                    public void onDownloadUpdated(InitError error) {
                        answers.add(error);
                    }

                    @Override
                    public void onDownloadRemoved(TrackSelector options) {
                        answers.add(options);
                    }
                });
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            idle(1);
        }
        assertEquals(1, answers.size());
        return (TrackSelector) answers.get(0);
    }

    @Test
    public void theOptionsOfAnItemListItsTracks() throws Exception {
        TrackSelector options = options("vid-dash");
        assertEquals("vid-dash", options.mediaId);
        assertEquals(2, options.tracks.length);
        assertEquals(2, options.tracks[0].type);
        assertEquals(1, options.tracks[1].type);
        assertTrue(options.streamUrl.endsWith("/media/vid-dash/manifest.mpd"));
        assertTrue(options.licenseUrl.contains("/api/license/vid-dash?"));
        assertEquals(1, options.captions.size());
    }

    @Test
    public void aClearItemDownloadsIsQueriedAndDeleted() throws Exception {
        TrackSelector options = options("vid-dash");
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
        manager.activeDownloads.startDownload(options, new int[]{0, 1}, "Test card", "");
        Intent add = null;
        for (int i = 0; i < 500 && add == null; i++) {
            idle(1);
            add = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The system's part: it runs the service the app started.
        ServiceController<VdoDownloadService> service =
                Robolectric.buildService(VdoDownloadService.class, add).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !events.contains("completed vid-dash 100"); i++) {
            idle(1);
        }
        // A download may report its progress more than once while it runs.
        assertEquals("[added vid-dash 2, changed vid-dash 3, completed vid-dash 100]",
                new ArrayList<>(new java.util.LinkedHashSet<>(events)).toString());

        List<DownloadInfo> found = new ArrayList<>();
        manager.query(new String[]{"vid-dash"}, new int[]{5}, found::addAll);
        idle(50);
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).status);

        manager.remove("vid-dash");
        idle(50);
        service.withIntent(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle(100);
        assertEquals("deleted vid-dash", events.get(events.size() - 1));
    }
}
