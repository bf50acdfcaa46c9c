/*
 * Starts one offline download: once the media3 DownloadHelper has prepared, it checks the manifest
 * for DRM data, builds a DownloadSpec from the DrmRequest, and turns the chosen tracks into
 * track-selection overrides. It then packs titles, captions and poster paths into the request's
 * data and sends an ADD_DOWNLOAD intent to VdoDownloadService. Poster and caption files are
 * fetched by ImageTask through fileCache, which calls back into onResourceDownloaded. Any failure
 * goes to sendError, which notifies the tracker's observers and the controller registered for the
 * media id.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import com.ols.student.R;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import app.player2.LocaleStore;

import model.MediaInfo2;
import model.SubtitleTrack;
import model.TrackInfo;

import app.download.DownloadInfo;
import app.download.DownloadObserver;
import app.download.DrmRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bridge2.ErrorMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import offline.download.DownloadSpec;
import offline.download.DrmInfo;
import offline.download.OfflineDatabase;
import offline.download.PlaybackRequest;
import offline.download.PlaybackSpecBuilder;
import offline.download.SpecEntry;
import offline.download.TrackSelector;

import app.support.Constants;
import app.support.ResourceHolder;


public final class DownloadStarter implements DownloadHelper.Callback, HelperListener {
    /**
     * Read by prepareDownload for securityLevel and annotationCode, and by sendAddIntent for the
     * key set id. Nothing in this class assigns it, so it must be set from outside before
     * sendAddIntent runs with useDrm true.
     */
    public DrmInfo drmInfo;
    /**
     * Shared by every poster and caption ImageTask this starter launches; its target is set to
     * this starter so finished files are reported back to onResourceDownloaded.
     */
    public final ResourceHolder fileCache;
    public final DrmRequest request;
    /**
     * Stays null until onPrepared calls buildSpec, so errors raised earlier reach
     * controllers.register with a null spec.
     */
    public DownloadSpec spec;
    public final DownloadTracker tracker;

    /**
     * The helper is prepared only after the permission checks pass; on a failed check it returns
     * early, so prepare is never called and no DownloadHelper callback will arrive.
     */
    public DownloadStarter(DownloadTracker downloadTracker, DownloadHelper downloadHelper, DrmRequest request) {
        this.tracker = downloadTracker;
        ResourceHolder resourceHolder = new ResourceHolder(0, 0);
        this.fileCache = resourceHolder;
        this.request = request;
        PackageManager packageManager = downloadTracker.context.getPackageManager();
        // Both checks apply only when the app targets API 34 or higher: the runtime grant is
        // checked only on devices running 34 or higher, and the manifest declaration is checked on
        // every device.
        if (downloadTracker.context.getApplicationInfo().targetSdkVersion >= 34) {
            if (Build.VERSION.SDK_INT >= 34) {
                if (packageManager.checkPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC", downloadTracker.context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    notifyPermissionRequired(downloadTracker.context);
                    return;
                }
            }
            try {
                // Looks for the permission among those the package declares, which is separate
                // from whether it was granted at runtime.
                if (!Arrays.asList(packageManager.getPackageInfo(downloadTracker.context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.FOREGROUND_SERVICE_DATA_SYNC")) {
                    notifyPermissionRequired(downloadTracker.context);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the error is dropped and preparation still goes
                // ahead.
                e.getMessage();
            }
        }
        // The helper calls back onPrepared or onPrepareError on this object.
        downloadHelper.prepare(this);
        resourceHolder.target = this;
    }

    /**
     * selection.first is the TrackSelector and selection.second holds indices into its tracks
     * array; only tracks of type 1 or 2 go into the "tids" list, which is stored as the
     * "dss.dlopts" entry.
     */
    public static DownloadSpec buildSpec(DrmRequest request) throws JSONException {
        TrackSelector trackSelector = (TrackSelector) request.selection.first;
        JSONObject options = new JSONObject();
        JSONArray trackIds = new JSONArray();
        // Example: indices {0, 2} whose tracks have types 2 and 3 and track ids 33 and 70 give
        // tids [33], because the type-3 track is skipped.
        for (int index : (int[]) request.selection.second) {
            TrackInfo track = trackSelector.tracks[index];
            int type = track.type;
            int id = track.trackId;
            if (type == 1 || type == 2) {
                trackIds.put(id);
            }
        }
        options.put("tids", trackIds);
        // Example: folder "/data/dl" and media id "abc" give "/data/dl/abc".
        String storagePath = request.folder + File.separator + trackSelector.mediaId;
        String downloadOptions = options.toString();
        ArrayList<SpecEntry> entries = new ArrayList<>();
        JSONObject posters = new JSONObject();
        // Entries are kept in insertion order; later readers of the spec, such as
        // PlaybackSpecBuilder, receive the list in this order.
        entries.add(new SpecEntry("", trackSelector.mediaId));
        entries.add(new SpecEntry("", storagePath));
        entries.add(new SpecEntry("", "dash"));
        entries.add(new SpecEntry("", trackSelector.streamUrl));
        entries.add(new SpecEntry("", trackSelector.licenseUrl));
        entries.add(new SpecEntry("", trackSelector.authToken));
        entries.add(new SpecEntry("dss.fbservers", trackSelector.fallbackServers));
        entries.add(new SpecEntry("dss.lictokenparams", trackSelector.licenseTokenParams));
        entries.add(new SpecEntry("dss.dlopts", downloadOptions));
        String posterUrl = trackSelector.posterUrl;
        // When there is no poster URL the posters entry is the empty object "{}"; otherwise the
        // URL is stored under key "0".
        if (!Constants.isNullOrEmpty(posterUrl)) {
            posters.put(String.valueOf(0), posterUrl);
        }
        entries.add(new SpecEntry("", posters.toString()));
        entries.add(new SpecEntry("dss.meta", trackSelector.meta));
        return new DownloadSpec(entries);
    }

    @Override
    public final void onResourceDownloaded(String mediaId) {
        DownloadTracker downloadTracker = this.tracker;
        Iterator iterator = downloadTracker.downloads.entrySet().iterator();
        androidx.media3.exoplayer.offline.Download download;
        while (true) {
            if (!iterator.hasNext()) {
                download = null;
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((androidx.media3.exoplayer.offline.Download) entry.getValue()).request.id.equals(mediaId)) {
                download = (androidx.media3.exoplayer.offline.Download) entry.getValue();
                break;
            }
        }
        if (download != null) {
            for (app.download.DownloadTracker dispatcher : downloadTracker.listeners) {
                dispatcher.notifyDownloadChanged(DownloadInfo.fromRecord(download));
            }
            downloadTracker.controllers.notifyDownload(downloadTracker.context, download, "downloadChanged", null);
        }
    }

    @Override
    public final void onPrepareError(DownloadHelper helper, IOException error) {
        String message;
        if (error instanceof DownloadHelper.LiveContentUnsupportedException) {
            message = "Downloading live content unsupported";
        } else {
            message = "Failed to start download";
        }
        // An httpStatus of -1 is not positive, so sendError leaves it out of the error details.
        sendError(message, 1001, -1);
    }

    @Override
    public final void onPrepared(DownloadHelper downloadHelper, boolean tracksInfoAvailable) {
        int periodIndex = 0;
        Format drmFormat;
        // The labelled break leaves all four loops as soon as a DRM-bearing format is found,
        // leaving drmFormat set to it; finishing all periods leaves it null.
        search:
        while (true) {
            int periodCount = downloadHelper.getPeriodCount();
            if (periodIndex >= periodCount) {
                drmFormat = null;
                break;
            }
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex);
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        drmFormat = trackGroup.getFormat(trackIndex);
                        if (drmFormat.drmInitData != null) {
                            break search;
                        }
                    }
                }
            }
            periodIndex++;
        }
        // Clear content skips the licence step and goes straight to building the spec and the
        // download request.
        if (drmFormat == null) {
            try {
                this.spec = buildSpec(request);
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            return;
        }
        // Below API 18 the DRM download is abandoned with only a log line and no error event.
        if (Util.SDK_INT < 18) {
            Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            return;
        }
        DrmInitData drmInitData = drmFormat.drmInitData;
        if (drmInitData != null) {
            // Only the first scheme whose data is present in the manifest is used; the method
            // returns inside this loop, so the log line below is reached only when no scheme has
            // data.
            for (int schemeIndex = 0; schemeIndex < drmInitData.schemeDataCount; schemeIndex++) {
                if (drmInitData.get(schemeIndex).hasData()) {
                    try {
                        this.spec = buildSpec(request);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                    PlaybackRequest playbackRequest;
                    try {
                        // A spec that could not be built is still null here, and the resulting
                        // NullPointerException is reported as "Invalid spec: NullPointerException"
                        // with code 1005.
                        playbackRequest = new PlaybackSpecBuilder(this.spec, ((TrackSelector) request.selection.first).mediaId, 25).build();
                    } catch (JSONException | NullPointerException e) {
                        Log.getStackTraceString(e);
                        sendError("Invalid spec: ".concat(e.getClass().getSimpleName()), 1005, -1);
                        return;
                    }
                    DownloadTracker downloadTracker = this.tracker;
                    // With useDrm the licence step runs in DataLoadTask with this starter as its
                    // listener; without it the download is prepared at once.
                    if (downloadTracker.useDrm) {
                        new DataLoadTask(downloadTracker.context, playbackRequest, this, downloadHelper).execute(new Void[0]);
                    } else {
                        try {
                            prepareDownload(downloadHelper);
                        } catch (JSONException e) {
                            Log.getStackTraceString(e);
                        }
                    }
                    return;
                }
            }
        }
        // Reached when DRM data exists but no scheme carries data; nothing is sent to listeners.
        Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
    }

    /**
     * Example: a cache directory of "/cache" gives "/cache/exoplayer"; this path is stored as
     * localStorageFolder and passed to controllers.register.
     */
    public final String getDownloadDirectory() {
        File cacheDirectory = CacheDirectory.getCacheDirectory(this.tracker.context);
        return cacheDirectory + File.separator + "exoplayer";
    }

    /**
     * The packaged string is the fallback, used when LocaleStore has no value for the key; the
     * error is sent with code 1007 and no HTTP status.
     */
    public final void notifyPermissionRequired(Context context) {
        String string = context.getString(R.string.vdo_download_permission_required);
        string = LocaleStore.getInstance(context).getString("VDO_DOWNLOAD_PERMISSION_REQUIRED", string);
        sendError(string, 1007, -1);
    }

    /** An offline licence's error, from DataLoadTask: its HTTP status, code and second code. */
    public final void sendError(int httpStatus, int errorCode, int secondaryCode) {
        sendError(null, errorCode, httpStatus);
    }

    /**
     * Builds optional JSON details from message and httpStatus, prefers the localized text mapped
     * to errorCode, tells every observer the download failed, and then sends a "downloadError"
     * event to the controller for this media id.
     */
    public final void sendError(String message, int errorCode, int httpStatus) {
        String details;
        try {
            JSONObject json = new JSONObject();
            if (!Constants.isNullOrEmpty(message)) {
                json.put("message", message);
            }
            // Example: message "Failed to start download" with httpStatus -1 gives
            // {"message":"Failed to start download"}; with no message and status 403 it gives
            // {"httpStatus":403}; with neither, details stay null.
            if (httpStatus > 0) {
                json.put("httpStatus", httpStatus);
            }
            if (json.length() > 0) {
                details = json.toString();
            } else {
                details = null;
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            details = null;
        }
        HashMap errorCodeMap = LocaleStore.getInstance(this.tracker.context).errorCodeMap;
        // A localized entry for the code wins; the JSON details are used only when the code has no
        // mapping.
        String description = errorCodeMap.containsKey(Integer.valueOf(errorCode))
                ? ((ErrorMessage) errorCodeMap.get(Integer.valueOf(errorCode))).message
                : details;
        String[] mediaIds = new String[1];
        TrackSelector trackSelector = (TrackSelector) this.request.selection.first;
        mediaIds[0] = trackSelector.mediaId;
        MediaInfo2 mediaInfo = trackSelector.mediaInfo;
        long currentTimeMillis = System.currentTimeMillis();
        // Records whether the tracker already holds any download for this media id, so the failure
        // status can report that.
        boolean hasDownloads = !this.tracker.findDownloads(mediaIds, null, true).isEmpty();
        DownloadInfo status = new DownloadInfo(mediaInfo, null, 6, errorCode, description, currentTimeMillis, -1L, 0L, 0, null, hasDownloads, null);
        for (app.download.DownloadTracker dispatcher : this.tracker.listeners) {
            for (DownloadObserver listener : dispatcher.owner.observers) {
                listener.onDownloadFailed(status.mediaInfo.mediaId, status);
            }
        }
        DownloadTracker downloadTracker = this.tracker;
        ControllerRegistry controllers = downloadTracker.controllers;
        Context context = downloadTracker.context;
        DownloadSpec downloadSpec = this.spec;
        String downloadDirectory = getDownloadDirectory();
        // The controller is registered first so that the lookup below can find it; the inner lock
        // on the same object re-enters without blocking.
        synchronized (controllers) {
            controllers.register(context, status.mediaInfo.mediaId, downloadSpec, request, downloadDirectory);
            try {
                JSONObject event = new JSONObject();
                event.put("status", status.status);
                event.put("reason", status.reason);
                event.put("reasonDescription", status.reasonDescription);
                event.put("lastModifiedTimestamp", status.lastModifiedTimestamp);
                synchronized (controllers) {
                    DownloadController controller = controllers.byMediaId.get(status.mediaInfo.mediaId);
                    if (controller != null) {
                        controller.sendEvent("downloadError", event.toString());
                    }
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Builds the metadata stored with the media3 download request, applies the selected tracks as
     * overrides on period 0, sends the add intent, and then queues poster and caption fetches.
     * Requires spec to be set, since its entries are read here.
     */
    public final void prepareDownload(DownloadHelper downloadHelper) throws JSONException {
        Pair selection = request.selection;
        TrackSelector trackSelector = (TrackSelector) selection.first;
        String posterUrl = trackSelector.posterUrl;
        DownloadTracker downloadTracker = this.tracker;
        String posterPath = null;
        if (posterUrl != null) {
            // Files are named after the last path segment of their URL, so two URLs ending in the
            // same segment map to the same cache file.
            posterPath = CacheDirectory.getCacheDirectory(downloadTracker.context) + File.separator + "posters" + File.separator + Uri.parse(trackSelector.posterUrl).getLastPathSegment();
        }
        String downloadDirectory = getDownloadDirectory();
        ArrayList<Pair<String, SubtitleTrack>> captions = new ArrayList<>();
        for (SubtitleTrack caption : (List<SubtitleTrack>) trackSelector.captions) {
            String captionPath = CacheDirectory.getCacheDirectory(downloadTracker.context) + File.separator + "captions" + File.separator + Uri.parse(caption.url).getLastPathSegment();
            captions.add(new Pair<>(captionPath, caption));
        }
        boolean useDrm = downloadTracker.useDrm;
        JSONObject metadata = new JSONObject();
        DownloadSpec downloadSpec = this.spec;
        JSONObject specJson = new JSONObject();
        // Each spec entry becomes one key of a JSON object that is stored as the "dlspec" string.
        for (SpecEntry specEntry : (List<SpecEntry>) downloadSpec.entries) {
            specJson.put(specEntry.key, specEntry.value);
        }
        String dlspec = specJson.toString();
        JSONArray captionsJson = new JSONArray();
        for (Pair<String, SubtitleTrack> pair : captions) {
            JSONObject captionJson = new JSONObject();
            captionJson.put("caption_path", pair.first);
            SubtitleTrack captionInfo = pair.second;
            JSONObject captionInfoJson = new JSONObject();
            captionInfoJson.put("url", captionInfo.url);
            captionInfoJson.put("lang", captionInfo.language);
            captionInfoJson.put("label", captionInfo.label);
            captionInfoJson.put("isDefault", captionInfo.isDefault);
            captionInfoJson.put("captionName", captionInfo.captionName);
            captionJson.put("caption_info", captionInfoJson);
            captionsJson.put(captionJson);
        }
        try {
            metadata.put("title", ((TrackSelector) selection.first).mediaInfo.title);
            metadata.put("displayTitle", request.displayTitle);
            metadata.put("description", ((TrackSelector) selection.first).mediaInfo.description);
            metadata.put("displayDescription", request.displayDescription);
            metadata.put("posterPath", posterPath);
            metadata.put("dlspec", dlspec);
            metadata.put("localStorageFolder", downloadDirectory);
            // Marked as saved offline only when the tracker does not use DRM.
            metadata.put("saved_offline", !useDrm);
            metadata.put("scrub_path", null);
            metadata.put("captions", captionsJson);
            DrmInfo drmInfo = this.drmInfo;
            if (drmInfo != null) {
                String securityLevel = drmInfo.securityLevel;
                if (securityLevel != null) {
                    metadata.put("securityLevel", securityLevel);
                }
                String annotationCode = this.drmInfo.annotationCode;
                if (annotationCode != null) {
                    metadata.put("annotationCode", annotationCode);
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        String mediaId = trackSelector.mediaId;
        // With no periods no track selection is made, and poster and caption files are not
        // fetched; only the request is sent.
        if (downloadHelper.getPeriodCount() != 0) {
            {
                // Clearing period 0 first means only the overrides built below decide what is
                // downloaded.
                downloadHelper.clearTrackSelections(0);
                DefaultTrackSelector.Parameters trackParameters = downloadTracker.trackParameters;
                DefaultTrackSelector.Parameters.Builder parametersBuilder = trackParameters.buildUpon();
                Tracks trackGroups = downloadHelper.getTracks(0);
                // Overrides are looked up in the groups of period 0 only.
                int[] trackIndices = (int[]) selection.second;
                int length = trackIndices.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
                        try {
                            downloadHelper.addTrackSelection(0, parameters);
                            // setOverrideForType keeps one override per track type, so one extra
                            // selection is added for each override, letting several tracks of the
                            // same type each be downloaded.
                            Iterator overrides = parameters.overrides.values().iterator();
                            while (overrides.hasNext()) {
                                TrackSelectionOverride override = (TrackSelectionOverride) overrides.next();
                                DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
                                builder.setOverrideForType(override);
                                downloadHelper.addTrackSelection(0, builder.build());
                            }
                        } catch (RuntimeException e) {
                            // A runtime failure while adding selections is rethrown as
                            // IllegalStateException, so the add intent is not sent.
                            throw new IllegalStateException(e);
                        }
                        break;
                    }
                    TrackInfo track = ((TrackSelector) selection.first).tracks[trackIndices[index]];
                    int trackId = track.trackId;
                    // The track id packs the group index above the low five bits holding the track index.
                    int groupIndex = trackId >> 5 & 0xff;
                    int formatIndex = trackId & 0x1f;
                    if (groupIndex < 0 || formatIndex < 0) {
                        String.format(Locale.US, "bad index + [%d, %d]", Integer.valueOf(groupIndex), Integer.valueOf(formatIndex));
                        break;
                    }
                    // The group index must fall within period 0's group list, or get throws
                    // IndexOutOfBoundsException.
                    Tracks.Group group = trackGroups.getGroups().get(groupIndex);
                    int type = track.type;
                    // Only tracks of types 1, 2 and 3 become overrides; other selected tracks are
                    // ignored here.
                    if (type == 2 || type == 1 || type == 3) {
                        TrackSelectionOverride selectionOverride = new TrackSelectionOverride(group.getMediaTrackGroup(), formatIndex);
                        parametersBuilder.addOverride(selectionOverride);
                    }
                    index++;
                }
                // The request is sent before the poster and caption tasks start, so those files
                // may arrive after the download has begun.
                sendAddIntent(downloadHelper, mediaId, metadata);
                ResourceHolder resourceHolder = this.fileCache;
                String posterSource = trackSelector.posterUrl;
                // A poster is fetched only when both its URL and its target path are present.
                if (posterSource != null && posterPath != null && !posterPath.isEmpty()) {
                    new ImageTask(resourceHolder, posterSource, posterPath, mediaId).execute(new Void[0]);
                }
                for (Pair<String, SubtitleTrack> pair : captions) {
                    String captionUrl = pair.second.url;
                    String captionPath = pair.first;
                    new ImageTask(resourceHolder, captionUrl, captionPath, mediaId).execute(new Void[0]);
                }
                return;
            }
        }
        sendAddIntent(downloadHelper, mediaId, metadata);
    }

    /**
     * Encodes the metadata as UTF-8 bytes in the DownloadRequest's data and asks
     * VdoDownloadService to add it; the helper is released whether the start succeeds or fails.
     */
    public final void sendAddIntent(DownloadHelper downloadHelper, String mediaId, JSONObject metadata) {
        byte[] data = metadata.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        DownloadRequest downloadRequest = downloadHelper.getDownloadRequest(mediaId, data);
        DownloadTracker downloadTracker = this.tracker;
        boolean useDrm = downloadTracker.useDrm;
        Context context = downloadTracker.context;
        // A DRM download carries the key set id from drmInfo, so drmInfo must be non-null whenever
        // useDrm is true.
        if (useDrm) {
            byte[] drmKeySetId = this.drmInfo.keySetId;
            downloadRequest = downloadRequest.copyWithKeySetId(drmKeySetId);
        }
        try {
            // On API 26 and higher a foreground start must use startForegroundService; older
            // versions and non-foreground starts use startService.
            boolean foreground = downloadTracker.isForegroundRequired();
            Intent intent = new Intent(context, VdoDownloadService.class)
                    .setAction("androidx.media3.exoplayer.downloadService.action.ADD_DOWNLOAD")
                    .putExtra("foreground", foreground).putExtra("download_request", downloadRequest).putExtra("stop_reason", 0);
            if (foreground) {
                if (Util.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                context.startService(intent);
            }
            // Released only after the request has been taken from it, since getDownloadRequest
            // needs the prepared helper.
            downloadHelper.release();
        } catch (Exception e) {
            // The failure is logged to the offline database before the generic start-failure
            // error, code 1001, is sent.
            OfflineDatabase.getInstance(context).logError(e, null, true);
            downloadHelper.release();
            sendError("Failed to start download", 1001, -1);
        }
    }
}
