/*
 * Keeps the SDK's picture of media3's offline downloads and starts new ones. The constructor adds
 * a TrackerListener to the DownloadManager shared through DownloadUtil, then calls a RefreshTask's
 * run directly on the constructing thread to fill the downloads map from the index. startDownload
 * builds a DASH MediaItem and a DownloadHelper and hands them to a new DownloadStarter, which is
 * kept as the latest one. Queries read only the in-memory map, while removal and resume are sent
 * as requests to VdoDownloadService.
 */
package app.download2;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.download.DownloadInfo;
import app.download.DrmRequest;
import offline.download.TrackSelector;
import settings.DownloadSettings;

/**
 * The SDK's view of media3's downloads: the known downloads by id (loaded from the index, kept up to
 * date by its TrackerListener), the status dispatchers told of changes, and the starter of the
 * latest download.
 */
public final class DownloadTracker {
    public final Context context;
    public final boolean useDrm;
    /**
     * Download records keyed by request id; findDownloads reads it, and getTasks hands out this
     * live map itself rather than a copy.
     */
    public final ConcurrentHashMap<String, Download> downloads = new ConcurrentHashMap<>();
    /**
     * A copy-on-write set, so iterating it stays valid while members are added or removed.
     */
    public final CopyOnWriteArraySet<app.download.DownloadTracker> listeners = new CopyOnWriteArraySet<>();
    public final DefaultDownloadIndex downloadIndex;
    public final DefaultTrackSelector.Parameters trackParameters;
    public final TrackerListener listener;
    /**
     * Replaced on every startDownload call, so only the most recent starter is reachable here.
     */
    public DownloadStarter starter;
    public final ControllerRegistry controllers = new ControllerRegistry();

    public DownloadTracker(Context context, boolean useDrm) {
        // Only the application context is kept, so the tracker never holds an activity.
        this.context = context.getApplicationContext();
        this.useDrm = useDrm;
        this.downloadIndex = DownloadUtil.getDownloadIndex(this.context);
        this.trackParameters = DownloadHelper.getDefaultTrackSelectorParameters(this.context);
        this.listener = new TrackerListener(this);
        // The manager comes from DownloadUtil, so every tracker listens to the same shared
        // manager.
        DownloadUtil.getDownloadManager(this.context).addListener(listener);
        // Called directly rather than handed to another thread, so the map is filled before the
        // constructor returns.
        new RefreshTask(this, 0).run();
    }

    /**
     * Starts the download of the chosen tracks (indexes into the options' tracks) of an item's
     * download options: prepares a DownloadHelper on its manifest, whose DownloadStarter takes it
     * from there. Runs on a thread with a Looper (the main one).
     */
    public DownloadStarter startDownload(TrackSelector options, int[] selection, String displayTitle,
            String displayDescription) {
        // The manifest is always declared as DASH (MPD), whatever the stream URL looks like.
        MediaItem item = new MediaItem.Builder().setMediaId(options.mediaId).setUri(options.streamUrl)
                .setMimeType(MimeTypes.APPLICATION_MPD).build();
        DownloadHelper helper = DownloadHelper.forMediaItem(context, item,
                new DefaultRenderersFactory(context), DownloadSettings.createHttpDataSourceFactory());
        // A caller-given downloadPath wins; otherwise the app's download directory is used, which
        // is the external files folder when one exists.
        String folder = options.downloadPath != null ? options.downloadPath
                : DownloadUtil.getDownloadDirectory(context).getPath();
        // The options and the chosen track indexes travel together as one Pair.
        DrmRequest request = new DrmRequest(Pair.create(options, selection), folder, false, displayTitle,
                displayDescription);
        starter = new DownloadStarter(this, helper, request);
        return starter;
    }

    /** The downloads with one of the ids (all when null) in one of the statuses (all when null or empty). */
    public ArrayList<DownloadInfo> findDownloads(String[] ids, int[] statuses, boolean unused) {
        ArrayList<DownloadInfo> found = new ArrayList<>();
        for (Download download : downloads.values()) {
            // A null ids array applies no id filter; an empty array matches nothing, since
            // contains is then always false.
            if (ids != null && !Arrays.asList(ids).contains(download.request.id)) {
                continue;
            }
            // The conversion comes before the status test because the status compared is
            // DownloadInfo's, not the media3 record's.
            DownloadInfo info = DownloadInfo.fromRecord(download);
            // Example: statuses {2, 3} keeps an info whose status is 3 and skips one whose status
            // is 0.
            if (statuses != null && statuses.length > 0 && Arrays.stream(statuses).noneMatch(s -> s == info.status)) {
                continue;
            }
            found.add(info);
        }
        return found;
    }

    public ArrayList<DownloadInfo> query(String[] ids, int[] statuses, boolean unused) {
        // The third argument is passed on, and findDownloads does not read it.
        return findDownloads(ids, statuses, unused);
    }

    public ConcurrentHashMap<String, Download> getTasks(String unused) {
        return downloads;
    }

    public void removeTask(String id) throws IOException {
        // Sent as a request to VdoDownloadService; the removal itself is carried out by the
        // service.
        DownloadService.sendRemoveDownload(context, VdoDownloadService.class, id, isForegroundRequired());
    }

    public void resumeDownloads() {
        DownloadService.sendResumeDownloads(context, VdoDownloadService.class, isForegroundRequired());
    }

    /** A service started while the app is not in the foreground must run in the foreground. */
    public boolean isForegroundRequired() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with this process's state, of which only
        // importance is read; a process below foreground importance gets true.
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
