/*
 * Prepares a media item's meta before playback and hands it to the player. prepareLoad resolves
 * the item's key, checks for a stored download and its licence, and gets or creates an analytics
 * session. loadMetaForMedia then takes meta from a built-in default, an offline task, a cached
 * row, a pre-cache table or a MetaFetcher request answered through the listener callbacks.
 * Default, cached, pre-cached and fetched meta pass through storeMeta, which updates language,
 * session and the stored row and starts the playback tasks. Errors go through reportError.
 */
package app.player3;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import android.content.BroadcastReceiver;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.offline.Download;

import app.analytics.DefaultViewController;
import app.analytics.DurationInfo;
import app.analytics.Reports;
import app.analytics.SessionException;
import app.analytics.SessionRegistry;
import app.analytics.ViewController;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.bridge2.MetaFetcher;
import app.bridge2.MetaResponseListener;
import app.download.DownloadInfo;
import app.download2.DownloadUtil;
import app.mediasession.RequestSettings;
import app.misc.MultiTypeHolder;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlaybackItem;
import app.player2.LanguageFetcher;
import app.player2.LocaleStore;
import app.support.Constants;
import errors.ErrorDetail;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import model.InitError;
import model.LanguageInfo;
import offline.download.OfflineDatabase;
import media.SessionRecorder;
import app.analytics.DefaultViewController;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineMetaLoader implements MetaResponseListener {


    public final Context context;

    public final MediaItem mediaItem;

    public final boolean subtitlesEnabled;

    public final PlaybackItem playbackItem;

    public final String mediaId;

    public final OfflineDatabase offlineDb;

    /**
     * Used only when neither a cached row nor a pre-cached entry exists. Its results come back to
     * this object through onMetaLoaded or onMetaFetchError.
     */
    public final MetaFetcher metaLoader;

    /**
     * Receives initialisation errors from reportError on its main handler.
     */
    public final PlayerDelegate delegate;

    /**
     * The download found for the resolved id, set by prepareLoad and checkOfflineLicense and null
     * when none was found. readDssMeta and buildDashKeyRequest read their data from it.
     */
    public Download offlineEntry = null;

    /**
     * Stays null when session creation throws SessionException. applyMetaData and
     * onMetaRequestFailed then do nothing, and storeMeta saves its row without a session id.
     */
    public ViewController metaSession;

    /**
     * Built in prepareLoad. loadMetaForMedia reads its isOffline() result, so prepareLoad must run
     * first.
     */
    public RequestSettings drmState;
    /**
     * The token last given to prepareLoad. reportError only notifies the delegate when this is the
     * same object as the delegate's current session.
     */
    public Object callbackToken;

    /**
     * Set by checkOfflineLicense from the "saved_offline" flag in the download's request data.
     * When true, prepareLoad skips the download lookup, and buildDashKeyRequest returns an empty
     * JSON object.
     */
    public boolean savedOffline = false;
    public boolean offlineOnly = false;
    public boolean preferLocal = false;

    /**
     * The key from resolveMetaUrl. It is used for the session registry, the download lookup, the
     * licence check and the media_item_detail row.
     */
    public String resolvedMediaId;
    public String metaUrl;
    /**
     * The last meta text handled: a fetched response, the default meta or a cached row. The
     * pre-cached path does not set it.
     */
    public String metaJson;
    /**
     * Checked before meta is stored, a fetch error is reported or a retry is handled. prepareLoad
     * throws when it is set.
     */
    public boolean released = false;

    /**
     * Counts retry broadcasts. Only the first one reloads.
     */
    public int retryCount = 0;
    /**
     * Posts PlaybackTask onto the main thread after meta is stored.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A retry request (after a licence error the player could not handle) loads the item again
     * once; a second one reports the error it carries.
     */
    public final BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (released) return;
            // The post-increment means the first broadcast reads 0 and reloads, while the second
            // and later ones (reading 1, 2, ...) report their error. The reload reuses the stored
            // callbackToken, so its errors still match the delegate's session.
            if (retryCount++ == 0) {
                prepareLoad(OfflineMetaLoader.this.context, callbackToken);
            } else {
                reportError((PlaybackError) intent.getSerializableExtra("error"));
            }
        }
    };

    /**
     * The retry receiver is registered at construction, so a retry broadcast can arrive before
     * prepareLoad has stored a callback token.
     */
    public OfflineMetaLoader(Context context, String mediaId, MediaItem mediaItem,
                             PlaybackItem playbackItem, boolean subtitlesEnabled,
                             OfflineDatabase offlineDb, PlayerDelegate delegate) {

        this.context = context;
        this.mediaItem = mediaItem;
        this.subtitlesEnabled = subtitlesEnabled;
        this.playbackItem = playbackItem;
        this.mediaId = mediaId;
        this.offlineDb = offlineDb;
        this.delegate = delegate;
        this.metaLoader = new MetaFetcher(context);

        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver,
                new IntentFilter("vdo-action-retry-playback"));
    }


    /**
     * Encrypted or default-meta items are identified by licenseUrl, and all others by the id
     * extracted from playbackInfo. This is the one key of an item's resume position and stored
     * meta.
     */
    public static String resolveMetaUrl(MediaItem item) throws UnsupportedEncodingException, JSONException {
        if (item.encrypted || Constants.usesDefaultMeta(item)) {
            return item.licenseUrl;
        }
        return Constants.extractMediaId(item.playbackInfo);
    }

    /**
     * Builds the key request for a stored item from two sources: the key id from offlineDb and the
     * manifest path from its offline_vdos row. If either is missing, it throws
     * IllegalStateException. Example: filePath "/data/v" and manifest "m.mpd" give ext_manf
     * "/data/v/m.mpd".
     */
    public static String buildOfflineKeyRequest(OfflineDatabase offlineDb, String mediaId) throws JSONException {
        String keyId = offlineDb.getOfflineKey(mediaId);


        String manfFilePath = null;
        // The query holds the offlineDb lock, so it does not interleave with other code that
        // synchronizes on the same instance.
        synchronized (offlineDb) {
            SQLiteDatabase db = offlineDb.dbHelper.getReadableDatabase();
            Cursor c = db.query("offline_vdos", new String[]{"mediaId", "filePath"
                            , "manifest"}, "mediaId = ?",
                    new String[]{mediaId}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    String fpath = c.getString(c.getColumnIndexOrThrow("filePath"));
                    String manifstName = c.getString(c.getColumnIndexOrThrow("manifest"));
                    // Both columns must be non-empty. Otherwise the path stays null and the method
                    // throws below.
                    if (!Constants.isNullOrEmpty(fpath) && !Constants.isNullOrEmpty(manifstName))
                        manfFilePath = fpath + File.separator + manifstName;
                }
            } finally {
                if (c != null) c.close();
            }
        }


        if (keyId == null || manfFilePath == null) throw new IllegalStateException("Invalid entry");
        JSONObject kreq = new JSONObject();
        kreq.put("ext_manf", manfFilePath);
        kreq.put("ext_kt", "ksid");
        kreq.put("ext_k", keyId);

        return kreq.toString();

    }


    /**
     * An empty preferredTechs uses the config's techs in config order. With "*", every config tech is kept
     * in config order. Otherwise only the listed techs the config supports are kept, in preferredTechs
     * order. Entries starting with "-" are removed last. Example: config [dash, hlse, h6] with
     * preferredTechs [*, -dash] gives [hlse, h6].
     */
    public static StreamType selectTechnology(JsonConfig config, String[] preferredTechs, String mediaId) {
        String[] techs = config.getTechs();

        // "*" keeps every supported tech, a "-" prefix excludes one
        if (preferredTechs.length != 0) {
            List<String> configTechs = Arrays.asList(techs);
            List<String> preferredList = Arrays.asList(preferredTechs);
            List<String> excludedTechs = new ArrayList<>();
            List<String> selectedTechs = new ArrayList<>();

            boolean keepAll = false;
            if (preferredList.contains("*")) {
                keepAll = true;
                selectedTechs.addAll(configTechs);
            }

            for (String tech : preferredList) {
                if (tech.startsWith("-")) {
                    excludedTechs.add(tech.substring(1));
                } else {
                    if (!keepAll && configTechs.contains(tech)) {
                        selectedTechs.add(tech);
                    }
                }
            }
            selectedTechs.removeAll(excludedTechs);
            techs = selectedTechs.toArray(new String[]{});
        }

        // The first tech that yields a type wins. dash is passed over when a Widevine licence URL
        // exists and DASH is not preferred. hlse ends the search even when it returns null.
        // Example: [hlse, h6] with HLS disabled gives null, not H6; [dash, h6] with a licence URL
        // and no DASH preference gives H6.
        for (String tech : techs) {
            StreamType streamType;

            if ("dash".equals(tech)) {

                try {
                    String widevineLicenseUrl = config.getWidevineLicenseUrl();
                    streamType = ((widevineLicenseUrl == null)||Constants.prefersDash()) ?
                            StreamType.DASH : null;
                } catch (JSONException e) {
                    // A config whose licence URL cannot be read is treated like one with no
                    // licence URL.
                    streamType = StreamType.DASH;
                }
                if (streamType != null) return streamType;

            } else if ("hlse".equals(tech)) {
                return Constants.isHlsDisabled(mediaId) ? null : StreamType.HLSE;

            } else if ("h6".equals(tech)) {
                return StreamType.H6;
            }

        }
        // Also reached when the filtered list is empty, e.g. preferredTechs [-dash] selects
        // nothing.
        return null;
    }

    /**
     * Fills the session's media info from the meta when a session exists. It throws JSONException
     * for null or unparseable meta after logging the "gotMeta" event.
     */
    public static void applyMetaData(ViewController metaSession, String meta, MediaItem mediaItem)
            throws UnsupportedEncodingException, JSONException {

        if (metaSession != null) {

            // The event is logged before the null check, so a null meta is still recorded and
            // then rejected.
            metaSession.sendEvent("gotMeta", meta);

            String mediaId = mediaItem.encrypted ? mediaItem.licenseUrl :
                    Constants.extractMediaId(mediaItem.playbackInfo);

            if (meta == null) throw new JSONException("null not allowed");
            JSONObject metaObject = new JSONObject(meta);

            // A missing or malformed "tech" array leaves techs empty. A partly read array is
            // discarded because techs is replaced only after the whole loop succeeds.
            String[] techs = new String[]{};
            try {
                JSONArray techArray = metaObject.getJSONArray("tech");
                String[] parsedTechs = new String[techArray.length()];
                for (int i = 0; i < techArray.length(); i++) parsedTechs[i] = techArray.getString(i);
                techs = parsedTechs;
            } catch (JSONException ignored) {
            }


            // Seconds are multiplied by 1000 and divided back, so the stored value stays in
            // seconds and non-positive values become 0. Example: 90 gives 90000 and then 90;
            // missing or -5 gives 0.
            long duration = metaObject.optInt("duration") * 1000L;
            duration = duration > 0 ? (int) (duration / 1000L) : 0;
            String title = metaObject.optString("title");


            // The cast assumes the session is a DefaultViewController. Otherwise the
            // ClassCastException reaches the caller, which storeMeta catches and logs.
            DefaultViewController session = (DefaultViewController) metaSession;
            if (!session.closed) {
                JSONArray techList = new JSONArray();
                for (String t : techs) techList.put(t);

                JSONObject mediaInfo = new JSONObject();
                try {
                    mediaInfo.put("id", mediaId);
                    mediaInfo.put("title", title);
                    mediaInfo.put("duration", (int) duration);
                    mediaInfo.put("tech", techList);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    return;
                }


                // Both fields are written under the session's lock, so code that synchronizes on
                // the session sees them change together.
                synchronized (session) {
                    session.mediaInfo = mediaInfo;
                    session.duration = new DurationInfo((int) duration);
                }
            }

        }
    }

    /**
     * Reads the download's request data as UTF-8 JSON. Unparseable data or a missing
     * "saved_offline" key gives false.
     */
    public static boolean isSavedOffline(Download initData) {
        JSONObject initConfig = null;
        try {
            String initDataStr = new String(initData.request.data, StandardCharsets.UTF_8);
            initConfig = new JSONObject(initDataStr);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        if (initConfig != null) {
            return initConfig.optBoolean("saved_offline", false);
        }
        return false;
    }


    /**
     * Returns the pair (download found, licence expired) and sets offlineEntry and savedOffline as
     * side effects. A saved-offline download gives (TRUE, FALSE) without an expiry check. An
     * expired licence reports error 6187 before returning (TRUE, TRUE). A null id, no download, or
     * any exception gives (FALSE, FALSE); exceptions are also logged to OfflineDatabase.
     */
    public final synchronized Pair checkOfflineLicense(Context appContext, String mediaId) {
        if (mediaId == null)
            return new Pair(Boolean.FALSE, Boolean.FALSE);

        try {
            offlineEntry = findDownload(appContext, mediaId);
            if (offlineEntry != null) {
                savedOffline = isSavedOffline(offlineEntry);
                if (savedOffline) {
                    return new Pair(Boolean.TRUE, Boolean.FALSE);
                } else {
                    boolean licenseExpired = DownloadInfo.fromRecord(offlineEntry).checkLicenseExpired(appContext);
                    if (licenseExpired){
                        ErrorDetail info = new ErrorDetail(-1,"DRM KEYS EXPIRED" ,null, null);
                        PlaybackError error = new PlaybackError(6187 , ErrorMessages.getMessage(6187) , info);
                        reportError(error);
                    }
                    return new Pair(Boolean.TRUE, licenseExpired);
                }
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            OfflineDatabase.getInstance(appContext).logError(e, null, true);
        }
        return new Pair(Boolean.FALSE, Boolean.FALSE);
    }

    // MetaResponseListener implementation

    @Override
    public final void onMetaLoaded(Object token, String response, long loadTimeMs, String resolvedUrl, String requestId) {
        // The response and resolved URL are kept even after release, but storeMeta runs only while
        // not released. A closed session does not get the load time.
        metaJson = response;
        metaUrl = resolvedUrl;

        if (metaSession != null) {
            DefaultViewController session = (DefaultViewController) metaSession;
            if (!session.closed) {
                synchronized (session) {
                    session.metaLoadTimeMs = loadTimeMs;
                }
            }
        }

        if (!released) storeMeta(response, null);
    }

    /**
     * Maps the failure to a code: 404 gives 5135, another 4xx gives 5122, 5xx gives 5123, an
     * IOException with no such status gives 5124, and anything else gives 5120. A 404 body's
     * "message" replaces the catalogue text. A body without it gives "" and falls back to
     * ErrorMessages. A non-JSON body uses a fixed text.
     */
    @Override
    public final void onMetaFetchError(Object token, int statusCode, String responseBody, Throwable throwable, String url, String requestId) {
        if (released) return;

        String customMessage = null;
        int errorCode;

        if (statusCode >= 400 && statusCode < 500) {
            if (statusCode == 404) {
                errorCode = 5135;
                try {
                    JSONObject body = new JSONObject(responseBody);
                    customMessage = body.optString("message");
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    customMessage = "Invalid video parameters";
                }
            } else {
                errorCode = 5122;
            }
        } else if (statusCode >= 500 && statusCode < 600) {
            errorCode = 5123;
        } else if (throwable instanceof IOException) {
            errorCode = 5124;
        } else {
            errorCode = 5120;
        }

        ErrorDetail info = new ErrorDetail(statusCode,
                throwable != null ? throwable.getClass().getSimpleName() : "MetaFetchFailure",
                url, responseBody);
        String errorMessage = (customMessage == null || customMessage.isEmpty()) ?
                ErrorMessages.getMessage(errorCode) : customMessage;
        PlaybackError error = new PlaybackError(errorCode, errorMessage, info);
        reportError(error);
    }

    @Override
    public final void onMetaRequestFailed(int statusCode, String url, boolean cronetEnabled) {
        // The payload is built before the session check, so without a session nothing is sent.
        // Send failures are swallowed so reporting cannot break loading.
        JSONObject data;
        try {
            data = new JSONObject();
            data.put("metaUrl", url);
            data.put("statusCode", statusCode);
            data.put("isCronetEnabled", cronetEnabled);

            if (metaSession == null) return;
        } catch (JSONException e) {
            return;
        }

        try {
            metaSession.sendEvent("metaFailed", data.toString());
        } catch (Exception e) {
            // failures while reporting are ignored
        }
    }

    // Meta loading

    public final void prepareLoad(Context appContext, Object token) {
        MediaItem mediaItem = this.mediaItem;

        // Unlike the callbacks, which return quietly after release, this throws.
        if (released) throw new IllegalStateException();

        // Stored first, so every error reported later in this load carries the token.
        callbackToken = token;
        String resolvedId;
        try {
            resolvedId = resolveMetaUrl(mediaItem);

            resolvedMediaId = resolvedId;
        } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            ErrorDetail data = new ErrorDetail(-1, "InvalidPI", null, e.getMessage());
            PlaybackError error = new PlaybackError(4101, ErrorMessages.getMessage(4101), data);
            reportError(error);
            return;
        }

        boolean encrypted = mediaItem.encrypted;
        boolean isDrem = encrypted || savedOffline;

        // offlineMeta starts true. When not saved offline and the item has a token and
        // playbackInfo, it becomes true only if no download exists, and it stays true if the
        // lookup throws. In every other case it is false. Example: an item with token and
        // playbackInfo and no download ends with offlineMeta true and isDrem equal to encrypted.
        boolean offlineMeta = true;
        if (!savedOffline && mediaItem.token != null && mediaItem.playbackInfo != null) {
            if (resolvedId != null) {
                try {
                    offlineEntry = findDownload(context, resolvedMediaId);
                    offlineMeta = (offlineEntry == null);
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                }
            }
        } else {
            offlineMeta = false;
        }
        // An item with a stored download plays from it, as an encrypted (offline) item does: its
        // licence is checked and its meta read from the download.
        if (offlineEntry != null) isDrem = true;

        // The first licence check runs only for a download-backed or encrypted item with
        // offlineMeta false. It refreshes offlineEntry and savedOffline before drmState copies
        // them.
        if ((isDrem || savedOffline) && !offlineMeta) {
            checkOfflineLicense(appContext, resolvedMediaId);
        }

        drmState = new RequestSettings(2);
        drmState.eme = isDrem;
        drmState.offline = offlineMeta;
        drmState.savedOffline = savedOffline;
        drmState.mediaId = resolvedMediaId;

        // The session is looked up by resolved id plus the offline flag. A newly created one is
        // cached under the same pair. If creation throws SessionException, metaSession stays
        // null.
        metaSession = SessionRegistry.getInstance().get(resolvedMediaId, drmState.isOffline());

        String sessionMediaId = resolvedMediaId;
        String accessToken = mediaItem.token;
        String playbackInfo = mediaItem.playbackInfo;
        boolean proxyMeta = false;
        String playerId = mediaItem.playerId;

        // On a registry miss, the new session is put straight into the registry map under the same
        // (id, offline flag) pair used for the lookup. A later load of the same item therefore
        // reuses it. The online argument is the inverse of the offline flag.
        if (metaSession == null) {
            SessionRegistry registry = SessionRegistry.getInstance();
            boolean offlineSession = drmState.isOffline();
            boolean onlineSession = !offlineSession;
            try {
                metaSession = Reports.createSession(
                        appContext, sessionMediaId, playbackInfo, accessToken,
                        onlineSession, Reports.getClientInfo(appContext),
                        playerId, proxyMeta);
                String key = sessionMediaId;
                Pair sessionKey = new Pair<>(key, offlineSession);
                ConcurrentHashMap sessions = (ConcurrentHashMap) registry.sessions;
                sessions.put(sessionKey, metaSession);
                // An offline session is recorded, so its analytics can be told apart later.
                if (offlineSession) {
                    // The recorder runs on its own started thread, so prepareLoad does not wait
                    // for it.
                    new Thread(new FirebaseTaskRunnable(new SessionRecorder(appContext), key,
                            ((DefaultViewController) metaSession).sessionId, 3), "SessionRecorder").start();
                }
            } catch (SessionException e) {
                Log.getStackTraceString(e);
            }
        }

        if (isDrem || savedOffline) {
            // The second element is the expiry flag from checkOfflineLicense. The load therefore
            // stops here only when a download exists and its licence was found expired; that case
            // has already been reported as 6187. A saved-offline download returns (TRUE, FALSE)
            // and continues.
            Pair result = checkOfflineLicense(appContext, resolvedMediaId);
            boolean platformSupport = (Boolean) result.first;
            boolean validLicense = (Boolean) result.second;
            if (platformSupport && validLicense) return;
        }

        // Checked again here so that a release during the steps above stops the load before any
        // meta work.
        if (released) return;

        // The item's playerId is passed as the token argument, which loadMetaForMedia appends to
        // the meta URL.
        loadMetaForMedia(resolvedMediaId, mediaItem.playerId);
    }

    /**
     * Picks the meta source in this order: built-in default, offline task, cached
     * media_item_detail row, pre-cache table, then network. drmState must already be set by
     * prepareLoad.
     */
    public final void loadMetaForMedia(String metaId, String token) {
        MediaItem mediaItem = this.mediaItem;

        if (Constants.usesDefaultMeta(mediaItem)) {
            String customMeta = "{\n" +
                    "  \n" +
                    "  \"audioOnly\": false,\n" +
                    "  \"ralroniaBranding\": true,\n" +
                    "  \"enableReportBug\": true,\n" +
                    "  \"aspectRatio\": 1,\n" +
                    "  \"playerConfig\": {\n" +
                    "    \"options\": {\n" +
                    "      \"collapseInSettings\": [\n" +
                    "        \"chapters\"\n" +
                    "      ],\n" +
                    "      \"confirmBeforeAutoResume\": false,\n" +
                    "      \"enableAirPlay\": true,\n" +
                    "      \"enableAutoResumeLocal\": true,\n" +
                    "      \"enableCaptionSearch\": true,\n" +
                    "      \"enableChromecast\": false,\n" +
                    "      \"enableChapters\": true,\n" +
                    "      \"enableDoubleTapSkip\": true,\n" +
                    "      \"enableKeyboardShortcuts\": true,\n" +
                    "      \"enableLockControls\": true,\n" +
                    "      \"enablePiP\": false,\n" +
                    "      \"enableChromecast\": false,\n" +
                    "      \"enableReportBug\": true,\n" +
                    "      \"enableSaveOffline\": false,\n" +
                    "      \"hideControlsOnPause\": true,\n" +
                    "      \"playbackSpeedOptions\": [\n" +
                    "        0.25,\n" +
                    "        0.5,\n" +
                    "        0.75,\n" +
                    "        1,\n" +
                    "        1.25,\n" +
                    "        1.5,\n" +
                    "        1.75,\n" +
                    "        2\n" +
                    "      ],\n" +
                    "      \"primaryColor\": \"#FF0000\",\n" +
                    "      \"showBackward\": true,\n" +
                    "      \"showCaptionsControl\": true,\n" +
                    "      \"showForward\": true,\n" +
                    "      \"showFullScreen\": true,\n" +
                    "      \"showPlayPauseBtn\": true,\n" +
                    "      \"showProgressBar\": true,\n" +
                    "      \"showQualityControl\": true,\n" +
                    "      \"showReplayAtEnd\": true,\n" +
                    "      \"showScrubbingPreview\": false,\n" +
                    "      \"showSpeedControl\": true,\n" +
                    "      \"showTimeText\": true,\n" +
                    "      \"showVolume\": true,\n" +
                    "      \"skipDuration\": 10,\n" +
                    "      \"conserveVolumeAcrossSession\": true,\n" +
                    "      \"conserveSpeedAcrossSession\": true,\n" +
                    "      \"conserveQualityAcrossSession\": true,\n" +
                    "      \"conserveSelectedCaptionLanguage\": true,\n" +
                    "      \"initialPlayButtonShape\": \"circle\",\n" +
                    "      \"initialDurationPosition\": \"none\"\n" +
                    "    }\n" +
                    "  }\n" +
                    "}";
            // The default meta goes through storeMeta like fetched meta, so it is also written to
            // media_item_detail.
            metaJson = customMeta;
            if (!released) storeMeta(customMeta, null);
        } else if (drmState.isOffline()) {
            String licenseUrl = mediaItem.licenseUrl;
            // quitSafely lets already posted messages run before the looper stops. The posted task
            // therefore still runs, and the thread then ends on its own.
            HandlerThread thread = new HandlerThread("LoadSpecPreparer");
            thread.start();
            Handler specHandler = new Handler(thread.getLooper());
            specHandler.post(new PlaybackTask(this, licenseUrl, 1));
            thread.quitSafely();
        } else {
            OfflineDatabase database = OfflineDatabase.getInstance(context);

            // meta already stored for this media
            String[] cachedRow = null;
            // The cursor is closed by try-with-resources. Only the first matching row is used, and
            // its columns are kept as [id, session id, meta, annotations].
            try (Cursor cursor = database.dbHelper.getReadableDatabase().query("media_item_detail",
                    new String[]{"media_Id", "cs_session_id", "meta_data", "b64Annotations"}, "media_Id = ?",
                    new String[]{metaId}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    String rowMediaId = cursor.getString(cursor.getColumnIndexOrThrow("media_Id"));
                    String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("cs_session_id"));
                    String metaData = cursor.getString(cursor.getColumnIndexOrThrow("meta_data"));
                    String annotations = cursor.getString(cursor.getColumnIndexOrThrow("b64Annotations"));
                    cachedRow = new String[]{rowMediaId, sessionId, metaData, annotations};
                }
            }

            if (cachedRow != null) {
                String cachedMeta = metaJson = cachedRow[2];
                // Annotations are passed only when subtitles are enabled. storeMeta then rewrites
                // the row, so with subtitles off the cached annotations are replaced by null.
                if (!released) storeMeta(cachedMeta, subtitlesEnabled ? cachedRow[3] : null);
            } else {
                // The URL is the base from Constants.serverUrl plus the meta id, with "/player/"
                // and the token added when the token is non-empty. Example: id "abc" with token
                // "p1" gives base + "abc/player/p1".
                metaUrl = Constants.serverUrl("https://api.example/api/meta/") + metaId;
                if (token != null && !token.isEmpty()) {
                    metaUrl = metaUrl + "/player/" + token;
                }
                // Only the path is matched against the pre-cache table, not the scheme, host or
                // query.
                String path = Uri.parse(metaUrl).getPath();
                String languageCode = mediaItem.languageCode;

                // pre-cached meta for the same url and language
                String precachedMeta = null;
                synchronized (database) {
                    SQLiteDatabase db = database.dbHelper.getReadableDatabase();
                    String[] args;
                    String selection;
                    // With no language code, a row matches on the path alone, whatever its
                    // language.
                    if (languageCode != null) {
                        args = new String[]{path, languageCode};
                        selection = "meta_url = ? AND language_code = ?";
                    } else {
                        args = new String[]{path};
                        selection = "meta_url = ?";
                    }
                    Cursor c = db.query("pre_cache_album_art", new String[]{"meta_data"},
                            selection, args, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            precachedMeta = c.getString(c.getColumnIndexOrThrow("meta_data"));
                        }
                        c.close();
                    }
                }

                // An empty pre-cached entry counts as missing and falls through to a network
                // fetch.
                if (precachedMeta != null && !precachedMeta.isEmpty()) {
                    if (!released) storeMeta(precachedMeta, null);
                } else {
                    metaLoader.fetch(metaUrl, mediaItem.languageCode, mediaItem, this);
                }
            }
        }

    }

    /**
     * Sends every error to analytics with the current session, and logs any failure there. The
     * delegate is told only when the error has details not marked handled, the delegate's state is
     * 2, and its current session is the same object as callbackToken.
     */
    public final void reportError(PlaybackError error) {
        String tag = "LoadSpecPreparer";
        try {
            Reports.reportFatalError(metaSession, tag, Constants.getSourceName(context), error);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        if (error != null) {
            ErrorDetail details = error.details;
            if (details != null && !details.handled) {
                int errorType = details.type;
                int code = error.code;
                String message = error.message;

                InitError initError = new InitError(message, code, errorType);
                Object callbackToken = this.callbackToken;
                PlayerDelegate delegate = this.delegate;

                // Clears every pending callback and message on the delegate's UI handler for any
                // unhandled error, even when no notification follows.
                delegate.uiHandler.removeCallbacksAndMessages(null);
                if (delegate.state == 2) {
                    PlaybackSession current = delegate.session;
                    // An identity comparison, so an error from a load whose token is no longer the
                    // current session does not reach the UI.
                    if (current != null && current == callbackToken) {
                        delegate.mainHandler.post(new FirebaseTaskRunnable(delegate, current, initError, 5));
                    }
                }
            }
        }
    }

    /**
     * Each step runs even if an earlier one failed. Language and session failures are only logged,
     * and the row is written even when the meta did not parse.
     */
    public final void storeMeta(String meta, String annotations) {
        MediaItem mediaItem = this.mediaItem;

        try {
            JsonConfig config = new JsonConfig(meta);

            LanguageInfo newLanguage = config.getLanguage();
            LanguageInfo savedLanguage = LocaleStore.getSavedLanguage(context, newLanguage.language);

            // A new language is fetched when none is saved, when the names differ ignoring case,
            // or when the hashes differ. Otherwise the saved dictionary is loaded. Example: saved
            // (en, h1) against new (EN, h1) loads the saved one; against (EN, h2) it fetches.
            if (savedLanguage == null && !Constants.isNullOrEmpty(newLanguage.hash) || savedLanguage == null
                    || !newLanguage.language.equalsIgnoreCase(savedLanguage.language)
                    || !Objects.equals(newLanguage.hash, savedLanguage.hash)) {
                LanguageFetcher fetcher = new LanguageFetcher();
                fetcher.tag = "LanguageFetcher";
                fetcher.callback = new MultiTypeHolder(28, fetcher);
                fetcher.context = context;
                fetcher.fetch(config.getLanguage());
            } else {
                LocaleStore.getInstance(context).loadDictionary(context, null, savedLanguage.language);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        try {
            applyMetaData(metaSession, meta, mediaItem);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        this.mainHandler.post(new PlaybackTask(this, meta, 0));

        OfflineDatabase database = OfflineDatabase.getInstance(context);
        String rowMediaId = resolvedMediaId;
        // Without a session (its creation failed), the row is stored without a session id.
        String sessionId = metaSession != null ? ((DefaultViewController) metaSession).sessionId : null;

        database.prepareWrite();

        ContentValues values = new ContentValues();
        values.put("media_Id", rowMediaId);
        values.put("cs_session_id", sessionId);
        values.put("meta_data", meta);
        values.put("b64Annotations", annotations);
        // The row is keyed by the resolved media id, as loadMetaForMedia reads it, and replaces
        // any earlier row for it. Annotations are stored as given, which may be null.
        database.insertOrReplace(values, "media_item_detail");

        // As in loadMetaForMedia, quitSafely still lets the posted PrepareTask run before the
        // thread ends.
        HandlerThread thread = new HandlerThread("bgThread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new PrepareTask(this, meta , annotations  , 0));
        thread.quitSafely();

    }

    /**
     * The download's request data holds JSON whose "dlspec" value is itself a JSON string
     * containing "dss.meta". Returns null without a download. Throws JSONException when either key
     * is missing.
     */
    public final String readDssMeta() throws JSONException {
        JSONObject initConfig = null;

        if (offlineEntry != null) {
            initConfig = new JSONObject(new String(offlineEntry.request.data, StandardCharsets.UTF_8));
        }

        String dlspec = null;
        if (initConfig != null) {
            dlspec = initConfig.getString("dlspec");
        }

        String dssMeta = null;
        if (dlspec != null) {
            JSONObject dlspecJson = new JSONObject(dlspec);
            dssMeta = dlspecJson.getString("dss.meta");
        }
        return dssMeta;
    }

    /** The download of the media id in the SDK's download index, or null when it has none. */
    public static Download findDownload(Context context, String mediaId) throws IOException {
        // IOException from the download index propagates to the caller.
        return DownloadUtil.getDownloadIndex(context).getDownload(mediaId);
    }

    /**
     * Returns "{}" for a saved-offline item. Otherwise it needs offlineEntry and sends its key set
     * id as Base64. Base64.DEFAULT wraps lines and ends with a newline, and the manifest path is
     * left empty.
     */
    public final String buildDashKeyRequest() throws JSONException {
        if (savedOffline) return new JSONObject().toString();

        byte[] pssh = offlineEntry.request.keySetId;
        String ksig = Base64.encodeToString(pssh, Base64.DEFAULT);

        if (ksig == null) throw new IllegalStateException("Invalid entry");
        JSONObject kreq = new JSONObject();
        kreq.put("ext_manf", "");
        kreq.put("ext_kt", "ksid");
        kreq.put("ext_k", ksig);
        return kreq.toString();
    }
}
