package app.download2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import app.playback.t_2;

import b6.PlaybackSpecBuilder;
import b6.PlaybackUtils;
import b6.ValuePair;

import com.ols.student.R;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import app.player2.LocaleStore;

import fd.CaptionInfo;
import fd.MediaInfo;
import model.TrackInfo;

import app.download.DownloadEventListener;
import app.download.DownloadStatus;
import app.download.OfflineRequest;
import app.download.StatusDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import l9.c2_2;

import mc.ControllerRegistry;
import mc.DownloadController;

import o2.q_2;

import app.bridge2.ErrorInfo;

import og.TextJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import offline.download.DownloadSpec;
import offline.download.DrmInfo;
import offline.download.ErrorReporter;
import offline.download.PlaybackRequest;
import offline.download.SpecEntry;
import offline.download.TrackSelector;

import s1.c0_2;
import s1.f0_2;
import s1.k1_2;
import s1.l1_2;
import s1.p1_2;
import s1.p_2;
import s1.q0_2;
import s1.q1_2;
import s1.s_2;

import v1.Util;

import app.dispatch.y1_2;

import app.support.Constants;
import app.support.ResourceHolder;

import y2.u_2;

public final class DownloadStarter implements o2.e_2, HelperListener {
    public DrmInfo drmInfo;
    public final ResourceHolder fileCache;
    public final OfflineRequest request;
    public DownloadSpec spec;
    public final DownloadTracker tracker;

    public DownloadStarter(DownloadTracker downloadTracker, o2.j_2 downloadHelper, OfflineRequest offlineRequest) {
        this.tracker = downloadTracker;
        ResourceHolder resourceHolder = new ResourceHolder(0, 0);
        this.fileCache = resourceHolder;
        this.request = offlineRequest;
        PackageManager packageManager = downloadTracker.context.getPackageManager();
        if (downloadTracker.context.getApplicationInfo().targetSdkVersion >= 34) {
            if (Build.VERSION.SDK_INT >= 34) {
                if (packageManager.checkPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC", downloadTracker.context.getPackageName()) != 0) {
                    notifyPermissionRequired(downloadTracker.context);
                    return;
                }
            }
            try {
                if (!Arrays.asList(packageManager.getPackageInfo(downloadTracker.context.getPackageName(), 4096).requestedPermissions).contains("android.permission.FOREGROUND_SERVICE_DATA_SYNC")) {
                    notifyPermissionRequired(downloadTracker.context);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
        }
        downloadHelper.d(this);
        resourceHolder.target = this;
    }

    public static DownloadSpec buildSpec(OfflineRequest offlineRequest) throws JSONException {
        TrackSelector trackSelector = (TrackSelector) offlineRequest.session.first;
        JSONObject options = new JSONObject();
        JSONArray trackIds = new JSONArray();
        for (int index : (int[]) offlineRequest.session.second) {
            TrackInfo track = trackSelector.tracks[index];
            int type = track.type;
            int id = track.id;
            if (type == 1 || type == 2) {
                trackIds.put(id);
            }
        }
        options.put("tids", trackIds);
        String storagePath = offlineRequest.manifestUrl + File.separator + trackSelector.mediaId;
        String downloadOptions = options.toString();
        ArrayList<SpecEntry> entries = new ArrayList<>();
        JSONObject posters = new JSONObject();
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
        if (!Constants.isNullOrEmpty(posterUrl)) {
            posters.put(String.valueOf(0), posterUrl);
        }
        entries.add(new SpecEntry("", posters.toString()));
        return new DownloadSpec(entries);
    }

    @Override
    public final void onResourceDownloaded(String mediaId) {
        DownloadTracker downloadTracker = this.tracker;
        Iterator iterator = downloadTracker.downloads.entrySet().iterator();
        o2.d_2 download;
        while (true) {
            if (!iterator.hasNext()) {
                download = null;
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((o2.d_2) entry.getValue()).a.b().a.equals(mediaId)) {
                download = (o2.d_2) entry.getValue();
                break;
            }
        }
        if (download != null) {
            for (StatusDispatcher dispatcher : downloadTracker.listeners) {
                dispatcher.notifyDownloadChanged(DownloadStatus.fromRecord(download));
            }
            downloadTracker.controllers.notifyDownload(downloadTracker.context, download, "downloadChanged", null);
        }
    }

    @Override
    public final void b(IOException error) {
        String message;
        if (error instanceof o2.h_2) {
            message = "Downloading live content unsupported";
        } else {
            message = "Failed to start download";
        }
        sendError(message, 1001, -1);
    }

    @Override
    public final void c(o2.j_2 downloadHelper) {
        OfflineRequest offlineRequest = this.request;
        int periodIndex = 0;
        s_2 drmFormat;
        search:
        while (true) {
            int periodCount;
            if (downloadHelper.b == null) {
                periodCount = 0;
            } else {
                downloadHelper.b();
                periodCount = downloadHelper.j.length;
            }
            if (periodIndex >= periodCount) {
                drmFormat = null;
                break;
            }
            downloadHelper.b();
            u_2 mappedTrackInfo = downloadHelper.k[periodIndex];
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
                y1_2 rendererTrackGroups = mappedTrackInfo.c[rendererIndex];
                for (int groupIndex = 0; groupIndex < rendererTrackGroups.a; groupIndex++) {
                    k1_2 trackGroup = rendererTrackGroups.a(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                        drmFormat = trackGroup.d[trackIndex];
                        if (drmFormat.r != null) {
                            break search;
                        }
                    }
                }
            }
            periodIndex++;
        }
        if (drmFormat == null) {
            try {
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            return;
        }
        if (Util.SDK_INT < 18) {
            Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            return;
        }
        p_2 drmInitData = drmFormat.r;
        if (drmInitData != null) {
            for (int schemeIndex = 0; schemeIndex < drmInitData.A; schemeIndex++) {
                if (drmInitData.x[schemeIndex].b()) {
                    try {
                        this.spec = buildSpec(offlineRequest);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                    PlaybackRequest playbackRequest;
                    try {
                        playbackRequest = new PlaybackSpecBuilder(this.spec, ((TrackSelector) offlineRequest.session.first).mediaId, 25).build();
                    } catch (JSONException | NullPointerException e) {
                        Log.getStackTraceString(e);
                        sendError("Invalid spec: ".concat(e.getClass().getSimpleName()), 1005, -1);
                        return;
                    }
                    DownloadTracker downloadTracker = this.tracker;
                    if (downloadTracker.useDrm) {
                        new DownloadSpecTask(downloadTracker.context, playbackRequest, this, downloadHelper).execute(new Void[0]);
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
        Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
    }

    public final String getDownloadDirectory() {
        File cacheDirectory = CacheDirectory.getCacheDirectory(this.tracker.context);
        return TextJoiner.join(new StringBuilder().append(cacheDirectory), File.separator, "exoplayer");
    }

    public final void notifyPermissionRequired(Context context) {
        String string = context.getString(R.string.vdo_download_permission_required);
        LocaleStore.getInstance(context).getString("VDO_DOWNLOAD_PERMISSION_REQUIRED", string);
        sendError(context.getResources().getString(R.string.vdo_download_permission_required), 1007, -1);
    }

    public final void sendError(String message, int errorCode, int httpStatus) {
        String details;
        try {
            JSONObject json = new JSONObject();
            if (!Constants.isNullOrEmpty(message)) {
                json.put("message", message);
            }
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
        String description = errorCodeMap.containsKey(Integer.valueOf(errorCode))
                ? ((ErrorInfo) errorCodeMap.get(Integer.valueOf(errorCode))).message
                : details;
        String[] mediaIds = new String[1];
        TrackSelector trackSelector = (TrackSelector) this.request.session.first;
        mediaIds[0] = trackSelector.mediaId;
        MediaInfo mediaInfo = trackSelector.mediaInfo;
        long currentTimeMillis = System.currentTimeMillis();
        boolean hasDownloads = !this.tracker.findDownloads(mediaIds, null, true).isEmpty();
        DownloadStatus status = new DownloadStatus(mediaInfo, null, 6, errorCode, description, currentTimeMillis, -1L, 0L, 0, null, hasDownloads, null);
        for (StatusDispatcher dispatcher : this.tracker.listeners) {
            for (DownloadEventListener listener : dispatcher.registry.listeners) {
                listener.onFailed(status.mediaInfo.mediaId, status);
            }
        }
        DownloadTracker downloadTracker = this.tracker;
        ControllerRegistry controllers = downloadTracker.controllers;
        Context context = downloadTracker.context;
        DownloadSpec downloadSpec = this.spec;
        OfflineRequest offlineRequest = this.request;
        String downloadDirectory = getDownloadDirectory();
        synchronized (controllers) {
            controllers.register(context, status.mediaInfo.mediaId, downloadSpec, offlineRequest, downloadDirectory);
            try {
                JSONObject event = new JSONObject();
                event.put("status", status.status);
                event.put("reason", status.reason);
                event.put("reasonDescription", status.reasonDescription);
                event.put("lastModifiedTimestamp", status.lastModifiedTimestamp);
                synchronized (controllers) {
                    DownloadController controller = (DownloadController) controllers.byMediaId.get(status.mediaInfo.mediaId);
                    if (controller != null) {
                        controller.sendEvent("downloadError", event.toString());
                    }
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    public final void prepareDownload(o2.j_2 downloadHelper) throws JSONException {
        OfflineRequest offlineRequest = this.request;
        ValuePair session = offlineRequest.session;
        TrackSelector trackSelector = (TrackSelector) session.first;
        String posterUrl = trackSelector.posterUrl;
        DownloadTracker downloadTracker = this.tracker;
        String posterPath = null;
        if (posterUrl != null) {
            posterPath = CacheDirectory.getCacheDirectory(downloadTracker.context) + File.separator + "posters" + File.separator + Uri.parse(trackSelector.posterUrl).getLastPathSegment();
        }
        String downloadDirectory = getDownloadDirectory();
        ArrayList<Pair<String, CaptionInfo>> captions = new ArrayList<>();
        for (CaptionInfo caption : (List<CaptionInfo>) trackSelector.captions) {
            String captionPath = CacheDirectory.getCacheDirectory(downloadTracker.context) + File.separator + "captions" + File.separator + Uri.parse(caption.url).getLastPathSegment();
            captions.add(new Pair<>(captionPath, caption));
        }
        boolean useDrm = downloadTracker.useDrm;
        JSONObject metadata = new JSONObject();
        DownloadSpec downloadSpec = this.spec;
        JSONObject specJson = new JSONObject();
        for (SpecEntry specEntry : (List<SpecEntry>) downloadSpec.entries) {
            specJson.put(specEntry.key, specEntry.value);
        }
        String dlspec = specJson.toString();
        JSONArray captionsJson = new JSONArray();
        for (Pair<String, CaptionInfo> pair : captions) {
            JSONObject captionJson = new JSONObject();
            captionJson.put("caption_path", pair.first);
            CaptionInfo captionInfo = pair.second;
            JSONObject captionInfoJson = new JSONObject();
            captionInfoJson.put("url", captionInfo.url);
            captionInfoJson.put("lang", captionInfo.lang);
            captionInfoJson.put("label", captionInfo.label);
            captionInfoJson.put("isDefault", captionInfo.isDefault);
            captionInfoJson.put("captionName", captionInfo.captionName);
            captionJson.put("caption_info", captionInfoJson);
            captionsJson.put(captionJson);
        }
        try {
            metadata.put("title", ((TrackSelector) session.first).mediaInfo.title);
            metadata.put("displayTitle", offlineRequest.displayTitle);
            metadata.put("description", ((TrackSelector) session.first).mediaInfo.description);
            metadata.put("displayDescription", offlineRequest.displayDescription);
            metadata.put("posterPath", posterPath);
            metadata.put("dlspec", dlspec);
            metadata.put("localStorageFolder", downloadDirectory);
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
        v2.a_2 mediaSource = downloadHelper.b;
        String mediaId = trackSelector.mediaId;
        if (mediaSource != null) {
            downloadHelper.b();
            if (downloadHelper.j.length != 0) {
                downloadHelper.b();
                for (int rendererIndex = 0; rendererIndex < downloadHelper.d.size(); rendererIndex++) {
                    downloadHelper.l[0][rendererIndex].clear();
                }
                y2.j_2 trackParameters = downloadTracker.trackParameters;
                y2.i_2 parametersBuilder = new y2.i_2(trackParameters);
                downloadHelper.b();
                q1_2 trackGroups = PlaybackUtils.getTrackGroups(downloadHelper.k[0], downloadHelper.m[0]);
                int[] trackIndices = (int[]) session.second;
                int length = trackIndices.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        y2.j_2 parameters = new y2.j_2(parametersBuilder);
                        try {
                            downloadHelper.b();
                            y2.p_2 trackSelectorImpl = downloadHelper.c;
                            trackSelectorImpl.d(parameters);
                            downloadHelper.e(0);
                            Iterator overrides = parameters.A.h_4().l_4();
                            while (overrides.hasNext()) {
                                l1_2 override = (l1_2) overrides.next();
                                y2.i_2 builder = parameters.a();
                                builder.j(override);
                                trackSelectorImpl.d(new y2.j_2(builder));
                                downloadHelper.e(0);
                            }
                        } catch (t_2 e) {
                            throw new IllegalStateException(e);
                        }
                        break;
                    }
                    TrackInfo track = ((TrackSelector) session.first).tracks[trackIndices[index]];
                    int trackId = track.id;
                    // The track id packs the group index above the low five bits holding the track index.
                    int groupIndex = trackId >> 5 & 0xff;
                    int formatIndex = trackId & 0x1f;
                    if (groupIndex < 0 || formatIndex < 0) {
                        String.format(Locale.US, "bad index + [%d, %d]", Integer.valueOf(groupIndex), Integer.valueOf(formatIndex));
                        break;
                    }
                    p1_2 group = (p1_2) trackGroups.a.get(groupIndex);
                    int type = track.type;
                    if (type == 2 || type == 1 || type == 3) {
                        l1_2 selectionOverride = new l1_2(group.b, formatIndex);
                        parametersBuilder.A.put(selectionOverride.a, selectionOverride);
                    }
                    index++;
                }
                sendAddIntent(downloadHelper, mediaId, metadata);
                ResourceHolder resourceHolder = this.fileCache;
                String posterSource = trackSelector.posterUrl;
                if (posterSource != null && posterPath != null && !posterPath.isEmpty()) {
                    new ImageTask(resourceHolder, posterSource, posterPath, mediaId).execute(new Void[0]);
                }
                for (Pair<String, CaptionInfo> pair : captions) {
                    String captionUrl = pair.second.url;
                    String captionPath = pair.first;
                    new ImageTask(resourceHolder, captionUrl, captionPath, mediaId).execute(new Void[0]);
                }
                return;
            }
        }
        sendAddIntent(downloadHelper, mediaId, metadata);
    }

    public final void sendAddIntent(o2.j_2 downloadHelper, String mediaId, JSONObject metadata) {
        byte[] data = metadata.toString().getBytes(k9.f_2.c);
        f0_2 localConfiguration = downloadHelper.a;
        Uri uri = localConfiguration.a;
        String mimeType = q0_2.o(localConfiguration.b);
        c0_2 drmConfiguration = localConfiguration.c;
        byte[] keySetId;
        if (drmConfiguration != null) {
            keySetId = drmConfiguration.b();
        } else {
            keySetId = null;
        }
        String customCacheKey = localConfiguration.f;
        q_2 downloadRequest;
        if (downloadHelper.b == null) {
            downloadRequest = new q_2(mediaId, uri, mimeType, c2_2.B, keySetId, customCacheKey, data);
        } else {
            downloadHelper.b();
            ArrayList streamKeys = new ArrayList<>();
            ArrayList selections = new ArrayList<>();
            int periodCount = downloadHelper.l.length;
            for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
                selections.clear();
                int rendererCount = downloadHelper.l[periodIndex].length;
                for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                    selections.addAll(downloadHelper.l[periodIndex][rendererIndex]);
                }
                streamKeys.addAll(downloadHelper.i.F[periodIndex].g(selections));
            }
            downloadRequest = new q_2(mediaId, uri, mimeType, streamKeys, keySetId, customCacheKey, data);
        }
        DownloadTracker downloadTracker = this.tracker;
        boolean useDrm = downloadTracker.useDrm;
        Context context = downloadTracker.context;
        if (useDrm) {
            byte[] drmKeySetId = this.drmInfo.keySetId;
            String id = downloadRequest.x;
            Uri requestUri = downloadRequest.y;
            String requestMimeType = downloadRequest.z;
            List requestStreamKeys = downloadRequest.A;
            String requestCacheKey = downloadRequest.C;
            byte[] requestData = downloadRequest.D;
            downloadRequest = new q_2(id, requestUri, requestMimeType, requestStreamKeys, drmKeySetId, requestCacheKey, requestData);
        }
        try {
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
            o2.i_2 mediaPreparer = downloadHelper.i;
            if (mediaPreparer != null && !mediaPreparer.G) {
                mediaPreparer.G = true;
                mediaPreparer.D.sendEmptyMessage(4);
            }
            downloadHelper.c.a();
            downloadHelper.d.release();
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report(e, null, true);
        }
    }
}
