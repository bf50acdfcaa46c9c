/*
 * Runs one of five jobs chosen by caseIndex: two caption searches that load, cache and filter
 * cues; a loader step that turns fetched metadata into a PlaybackRequest and builds the matching
 * player; a dialog step that decides how to fetch metadata; and a metadata URL request. Inputs are
 * set once in the constructor as untyped fields and cast inside each case. The caption cases keep
 * parsed files in cache maps owned by their receiver, so a file is parsed once per owner and later
 * searches read the cached CaptionFile. Search results go back through a Handler on the main
 * looper, and case 15 must itself run on the main looper.
 */
package app.dispatch;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.common.util.Assertions;
import app.analytics.DefaultViewController;
import app.analytics.ViewController;
import app.player.OptionSelectorDialog;
import app.player.callbacks.CalvaRixView;
import app.player.callbacks.PlayerCallback;
import app.misc.MetaCallback;
import captions.CaptionCue;
import captions.CaptionFile;
import captions.CaptionParser;
import captions.CaptionSearch;
import captions.CaptionSearchCallback;
import errors.ErrorDetail;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import model.MediaTrack2;
import model.TrackInfo;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.bridge2.MetaFetcher;
import app.player3.BasePlayer;
import app.player3.DashPlayer;
import app.player3.HlsPlayer;
import app.player3.HlsPlayer2;
import app.player3.OfflineMetaLoader;
import app.player3.PlaybackError;
import app.player3.PlaybackRequest;
import app.player3.PlaybackSession;
import app.player3.PlayerDelegate;
import app.player3.StreamType;
import app.player3.VideoPlayerImpl;
import app.player3.SecurityMonitor;
import app.ralronia.AppBootstrap;
import app.support.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Runnable carries many small jobs: caseIndex picks the body, and receiver plus up to three
 * arguments supply its inputs. Each case casts these to the types it expects, so a wrong pairing
 * of index and arguments fails with ClassCastException when run. Indexes other than 14 to 18 do
 * nothing.
 */
public final class SwitchRunnable implements Runnable {
    /**
     * Fixed at construction and read on every run, so posting the same instance again repeats the
     * same job.
     */
    public final int caseIndex;
    /**
     * The object the chosen case works on: a CaptionSearch, OfflineMetaLoader, BasePlayer,
     * OptionSelectorDialog or MetaFetcher, depending on caseIndex.
     */
    public final Object receiver;
    /**
     * The order of inputs differs by case. Case 14 reads file URL, query and callback, while case
     * 16 reads file URL, callback and query.
     */
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    /**
     * caseIndex is the last parameter although it is the first field. Every case from 14 to 18
     * reads all three arguments.
     */
    public SwitchRunnable(Object receiver, Object argument1, Object argument2, Object argument3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    @Override
    public final void run() {
        // Every case ends in return, so no case falls through into the next.
        switch (this.caseIndex) {
            case 14: {
                CaptionSearch search = (CaptionSearch)this.receiver;
                String fileUrl = (String)this.argument1;
                String searchQuery = (String)this.argument2;
                CaptionSearchCallback listener = (CaptionSearchCallback)this.argument3;
                // These checks throw before any work when the owner, URL or callback is null. The
                // query is not checked here because a null query is handled below.
                Intrinsics.checkNotNullParameter(search, "this$0");
                Intrinsics.checkNotNullParameter(fileUrl, "$fileUrl");
                Intrinsics.checkNotNullParameter(listener, "$subtitleSearchListener");
                ArrayList cues = new ArrayList();
                // A cache hit skips all file and network access. ConcurrentHashMap holds no null
                // values, so a key that is present yields a CaptionFile in the else branch.
                if (!((ConcurrentHashMap)search.cache).containsKey(fileUrl)) {
                    CaptionFile captionFile;
                    try {
                        URL url;
                        if (!StringsKt.contains(fileUrl, "https://", false) && !StringsKt.contains(fileUrl, "http://", false)) {
                            String spec = "file://".concat(fileUrl);
                            url = new URL(spec);
                        } else {
                            url = new URL(fileUrl);
                        }
                        // A failure while building the URL, opening the stream or parsing lands in
                        // the catch below.
                        captionFile = CaptionParser.parse(url.openStream());
                    }
                    catch (Exception e) {
                        e.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        // The error code is posted to the main looper and the job stops. onResults
                        // is not called for this search, and nothing is cached, so the next search
                        // tries the load again.
                        new Handler(Looper.getMainLooper()).post(() -> listener.showError(CaptionParser.errorCode(e)));
                        return;
                    }
                    // The cues are copied out and the file cached only after a successful parse.
                    ArrayList fileCues = captionFile.cues;
                    Intrinsics.checkNotNullExpressionValue(fileCues, "getCues(...)");
                    cues.addAll(fileCues);
                    ((ConcurrentHashMap)search.cache).put(fileUrl, captionFile);
                } else if (((ConcurrentHashMap)search.cache).get(fileUrl) != null) {
                    Object cached = ((ConcurrentHashMap)search.cache).get(fileUrl);
                    Intrinsics.checkNotNull(cached);
                    ArrayList cachedCues = ((CaptionFile)cached).cues;
                    Intrinsics.checkNotNullExpressionValue(cachedCues, "getCues(...)");
                    cues.addAll(cachedCues);
                }
                // Matching is a case-insensitive substring test in the default locale, and cues
                // without text are skipped.
                ArrayList matches = new ArrayList();
                for (CaptionCue cue : (ArrayList<CaptionCue>)cues) {
                    if (cue.getText() != null) {
                        String text = cue.getText();
                        Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
                        Locale locale = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                        String lowerText = text.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerText, "this as java.lang.String).toLowerCase(locale)");
                        String lowerQuery = null;
                        // A null query leaves lowerQuery null, and String.valueOf turns that into
                        // the text "null", so only cues containing that word match. An empty query
                        // matches every cue that has text.
                        if (searchQuery != null) {
                            Locale queryLocale = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(queryLocale, "getDefault(...)");
                            String loweredQuery = searchQuery.toLowerCase(queryLocale);
                            Intrinsics.checkNotNullExpressionValue(loweredQuery, "this as java.lang.String).toLowerCase(locale)");
                            lowerQuery = loweredQuery;
                        }
                        if (StringsKt.contains(lowerText, String.valueOf(lowerQuery), false)) {
                            matches.add(cue);
                        }
                    }
                }
                // The matching cue objects themselves are handed over, not copies, and the
                // callback runs on the main looper.
                new Handler(Looper.getMainLooper()).post(() -> listener.onResults(matches));
                return;
            }
            case 15: {
                OfflineMetaLoader loader = (OfflineMetaLoader)this.receiver;
                StreamType streamType = (StreamType)this.argument1;
                String metaJson = (String)this.argument2;
                String label = (String)this.argument3;
                // A released loader drops the result without touching the delegate or reporting
                // anything.
                if (loader.released) {
                    return;
                }
                // Only loads that are not offline-only label the view controller with the stream
                // type key. A controller of another class fails the cast, and that exception is
                // logged and ignored like any other here.
                if (!loader.offlineOnly) {
                    try {
                        ViewController viewController = loader.metaSession;
                        String streamTypeKey = streamType.key;
                        if (viewController != null) {
                            DefaultViewController controllerImpl = (DefaultViewController)viewController;
                            if (!controllerImpl.closed) {
                                // Title and lastTitle are written together under the controller's
                                // lock.
                                synchronized (controllerImpl) {
                                    controllerImpl.title = streamTypeKey;
                                    controllerImpl.lastTitle = streamTypeKey;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.getStackTraceString(e);
                        char[] defaultChars = Constants.CHARS;
                    }
                }
                MediaTrack2 mediaTrack = null;
                String integrityCloudId = null;
                String keyRequest;
                // When the JSON fails to parse, mediaTrack and integrityCloudId stay null and
                // loading goes on with the defaults.
                try {
                    // JsonConfig throws JSONException without declaring it
                    if (false) {
                        throw (JSONException) null;
                    }
                    JsonConfig jsonConfig = new JsonConfig(metaJson);
                    mediaTrack = jsonConfig.buildMediaItem(loader.mediaItem.licenseUrl, loader.mediaItem.extras, "", null);
                    // has is checked first, so an absent key gives null rather than the empty
                    // string that optString returns.
                    integrityCloudId = ((JSONObject)jsonConfig.data).has("integrityCloudId")
                            ? ((JSONObject)jsonConfig.data).optString("integrityCloudId") : null;
                }
                catch (JSONException e) {
                    Log.getStackTraceString(e);
                    char[] defaultChars = Constants.CHARS;
                    integrityCloudId = null;
                }
                // autoPlay starts from the media item and is overridden only by a saved
                // playbackItem.
                boolean autoPlay = loader.mediaItem.autoPlay;
                long startTimeUs = 0;
                float volume = 1.0f;
                String uri = null;
                TrackInfo[] tracks = null;
                // A saved playbackItem takes priority: its position, URI, tracks, volume and
                // autoPlay replace the defaults, and the metadata's speed options are not
                // consulted.
                if (loader.playbackItem != null) {
                    startTimeUs = loader.playbackItem.durationUs;
                    uri = loader.playbackItem.uri;
                    tracks = loader.playbackItem.tracks;
                    volume = loader.playbackItem.volume;
                    autoPlay = loader.playbackItem.autoPlay;
                } else if (mediaTrack != null) {
                    Objects.requireNonNull(mediaTrack.config);
                    if (mediaTrack.config.options != null && Boolean.TRUE.equals(mediaTrack.config.options.conserveSpeedAcrossSession)) {
                        AppBootstrap appBootstrap = AppBootstrap.getInstance();
                        Context context = loader.context;
                        appBootstrap.getClass();
                        // The last speed comes from shared preferences and defaults to 1.0 when
                        // none was saved.
                        float lastPlaybackSpeed = context.getSharedPreferences("com_ralronia_aegis_session", 0).getFloat("speed", 1.0f);
                        double minimumDistance = 1023.0;
                        // Pick the offered speed closest to the last one used.
                        for (Double speed : (ArrayList<Double>)mediaTrack.config.options.speedOptions) {
                            double speedValue = speed;
                            double speedDifference = speedValue - lastPlaybackSpeed;
                            // Strict less-than keeps the earlier option on a tie. With a last
                            // speed of 1.3 and options 1.0, 1.25 and 1.5, the gaps are 0.3, 0.05
                            // and 0.2, so the loop leaves 1.25 in volume.
                            if (!(Math.abs(speedDifference) < minimumDistance)) continue;
                            volume = (float)speedValue;
                            minimumDistance = Math.abs(speedDifference);
                        }
                    }
                }
                // Only DASH streams with offline DRM state get a key request. A loader without an
                // offlineEntry builds it from the offline database and license URL; one with an
                // entry builds it itself.
                if (StreamType.DASH == streamType && loader.drmState.isOffline()) {
                    try {
                        keyRequest = loader.offlineEntry == null ? OfflineMetaLoader.buildOfflineKeyRequest(loader.offlineDb, loader.mediaItem.licenseUrl) : loader.buildDashKeyRequest();
                    }
                    catch (JSONException | SQLiteException | IllegalStateException exception) {
                        Log.getStackTraceString(exception);
                        char[] defaultChars = Constants.CHARS;
                        ErrorDetail category = new ErrorDetail(-1, exception.getClass().getSimpleName(), null, exception.getMessage());
                        // Any of the three failures is reported as error 6102 wrapping the
                        // exception's class name and message, and no request is built.
                        PlaybackError playbackError = new PlaybackError(6102, ErrorMessages.getMessage(6102), category);
                        loader.reportError(playbackError);
                        return;
                    }
                } else {
                    keyRequest = null;
                }
                // The last argument is true only for OPEN_URL streams. Without a playbackItem,
                // startTimeUs is still 0 and uri and tracks are still null.
                PlaybackRequest playbackRequest = new PlaybackRequest(loader.mediaItem, metaJson, startTimeUs, uri, tracks, label, keyRequest, loader.offlineEntry, loader.drmState, volume, autoPlay, loader.offlineOnly, loader.preferLocal, integrityCloudId, StreamType.OPEN_URL.equals(streamType));
                PlayerDelegate playerDelegate = loader.delegate;
                Object session = loader.callbackToken;
                ViewController metaSession = loader.metaSession;
                // From here on the job touches the delegate and its views, so running it off the
                // main looper makes checkState throw IllegalStateException.
                Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
                char[] defaultChars2 = Constants.CHARS;
                // Only a delegate in state 2 accepts the result; otherwise the result is dropped
                // silently.
                if (playerDelegate.state != 2) {
                    return;
                }
                PlaybackSession playbackSession = playerDelegate.session;
                // The session must be the very object the loader was started with, so results from
                // a loader whose session was replaced are ignored.
                if (playbackSession == null || playbackSession != session) {
                    return;
                }
                // Request, stream type and view controller are stored on the session first,
                // because the player construction below reads them back from it.
                playbackSession.request = playbackRequest;
                playbackSession.streamType = streamType;
                playbackSession.viewController = metaSession;
                PlaybackSession currentSession = playerDelegate.session;
                // Without a player view no player is created, but the request stays stored on the
                // session.
                if (playerDelegate.playerView != null) {
                    StreamType sessionStreamType = currentSession.streamType;
                    // DASH gets DashPlayer, HLSE gets HlsPlayer, H6 gets HlsPlayer2, and every
                    // other type, OPEN_URL included, gets VideoPlayerImpl. All of them draw to the
                    // same surface view.
                    currentSession.player = StreamType.DASH == sessionStreamType ? new DashPlayer(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, currentSession.viewController) : (StreamType.HLSE == sessionStreamType ? new HlsPlayer(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, currentSession.viewController) : (StreamType.H6 == sessionStreamType ? new HlsPlayer2(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, currentSession.viewController) : new VideoPlayerImpl(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, currentSession.viewController)));
                    BasePlayer basePlayer = currentSession.player;
                    // aspectRatioRef and hostRef share the delegate's viewRef, while outputRef
                    // takes containerRef.
                    basePlayer.outputRef = playerDelegate.containerRef;
                    basePlayer.aspectRatioRef = playerDelegate.viewRef;
                    basePlayer.hostRef = playerDelegate.viewRef;
                    // Callbacks registered on the delegate at this moment are added to the new
                    // player; later additions to the delegate are not copied by this loop.
                    CopyOnWriteArraySet listeners = playerDelegate.listeners;
                    if (listeners != null) {
                        for (PlayerCallback playerCallback : (CopyOnWriteArraySet<PlayerCallback>)listeners) {
                            basePlayer.addCallback(playerCallback);
                        }
                    }
                    BasePlayer preparedPlayer = currentSession.player;
                    // The player keeps the same request object that is later passed to
                    // startPlayback.
                    PlaybackRequest request = currentSession.request;
                    preparedPlayer.playbackRequest = request;
                    // An earlier monitor is unlinked and its pending runs removed, so it stops
                    // acting on this player before a new one may be created.
                    SecurityMonitor monitor = preparedPlayer.securityMonitor;
                    if (monitor != null) {
                        monitor.player = null;
                        monitor.handler.removeCallbacks(monitor);
                    }
                    // Debug builds of the host app skip the adb watch.
                    boolean skipMonitor = request.mediaInfo.allowDebug;
                    if (!skipMonitor) {
                        Context playerContext = preparedPlayer.context;
                        char[] defaultChars3 = Constants.CHARS;
                        if (playerContext != null) {
                            try {
                                // Any failure of this lookup, such as a missing BuildConfig class
                                // or DEBUG field, leaves skipMonitor false, and the monitor then
                                // runs.
                                skipMonitor = Class.forName(playerContext.getPackageName() + ".BuildConfig")
                                        .getField("DEBUG").getBoolean(null);
                            }
                            catch (Exception e) {}
                        }
                    }
                    if (skipMonitor) {
                        preparedPlayer.startPlayback(request);
                    } else {
                        // The new monitor is created whether or not adb is enabled, so the
                        // repeated check is armed in both branches.
                        preparedPlayer.securityMonitor = new SecurityMonitor(preparedPlayer.context);
                        // When adb is enabled, playback does not start here; reportAdbError runs
                        // instead.
                        if (Settings.Global.getInt(preparedPlayer.context.getContentResolver(), "adb_enabled", 0) != 0) {
                            preparedPlayer.reportAdbError();
                        } else {
                            preparedPlayer.startPlayback(request);
                        }
                        SecurityMonitor newMonitor = preparedPlayer.securityMonitor;
                        newMonitor.player = preparedPlayer;
                        // The monitor is linked to the player only after playback was started or
                        // refused, and its first run is scheduled 3000 ms later on its own
                        // handler.
                        newMonitor.handler.postDelayed(newMonitor, 3000);
                    }
                    currentSession.player.getClass();
                }
                // The view is marked active only when the core reports state 3 or 2, so setActive
                // receives true here. In any other state the view is left as it was.
                if (playerDelegate.playerCore.getPlaybackState() == 3 || playerDelegate.playerCore.getPlaybackState() == 2) {
                    CalvaRixView playerView = (CalvaRixView) playerDelegate.viewRef.get();
                    if (playerView != null) {
                        playerView.setActive(playerDelegate.playerCore.getPlaybackState() == 3 || playerDelegate.playerCore.getPlaybackState() == 2);
                    }
                }
                return;
            }
            case 16: {
                BasePlayer basePlayer = (BasePlayer)this.receiver;
                String fileUrl = (String)this.argument1;
                CaptionSearchCallback listener = (CaptionSearchCallback)this.argument2;
                final String query = (String)this.argument3;
                basePlayer.getClass();
                ArrayList cues = new ArrayList();
                // Same load-and-cache flow as case 14, but keyed in the player's own cache map.
                if (!basePlayer.cache.containsKey(fileUrl)) {
                    CaptionFile captionFile;
                    try {
                        URL url = (fileUrl.contains("https://") || fileUrl.contains("http://")) ? new URL(fileUrl) : new URL("file://".concat(fileUrl));
                        captionFile = CaptionParser.parse(url.openStream());
                    }
                    catch (Exception e) {
                        e.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        // On failure only showError is posted. Nothing is cached, so a later
                        // search retries the load.
                        new Handler(Looper.getMainLooper()).post(() -> listener.showError(CaptionParser.errorCode(e)));
                        return;
                    }
                    cues.addAll(captionFile.cues);
                    basePlayer.cache.put(fileUrl, captionFile);
                } else if (basePlayer.cache.get(fileUrl) != null) {
                    CaptionFile captionFile = (CaptionFile)basePlayer.cache.get(fileUrl);
                    if (captionFile != null) {
                        cues.addAll(captionFile.cues);
                    }
                }
                ArrayList matches = new ArrayList();
                for (CaptionCue cue : (ArrayList<CaptionCue>)cues) {
                    // The query is not null-checked here, so a null query throws
                    // NullPointerException once a cue with text is reached. Lower-casing uses the
                    // default locale.
                    if (cue.getText() != null && cue.getText().toLowerCase().contains(query.toLowerCase())) {
                        // Each match is copied with a new segments list, so the receiver can
                        // change that list without touching cached cues; the segment objects
                        // themselves are shared.
                        CaptionCue copy = new CaptionCue();
                        copy.text = cue.text;
                        copy.start = cue.start;
                        copy.end = cue.end;
                        copy.segments = new ArrayList<>(cue.segments);
                        matches.add(copy);
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> listener.onResults(matches));
                return;
            }
            case 17: {
                OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog)this.receiver;
                String videoId = (String)this.argument1;
                String otp = (String)this.argument2;
                String playbackToken = (String)this.argument3;
                int noFlags = OptionSelectorDialog.NO_FLAGS;
                optionSelectorDialog.getClass();
                String mediaId = null;
                try {
                    // A failed parse is only logged and leaves mediaId null, which matters only on
                    // the token path below.
                    mediaId = Constants.extractMediaId(videoId);
                }
                catch (UnsupportedEncodingException | JSONException | IllegalArgumentException exception) {
                    Log.getStackTraceString(exception);
                    char[] defaultChars = Constants.CHARS;
                }
                // Reset before the fetch is decided, even when the token check below fails and the
                // job returns early.
                optionSelectorDialog.downloadStarted = Boolean.FALSE;
                String logTag = "OptionSelectorDialog";
                boolean isToken;
                try {
                    // If this check throws, the error is logged and the job ends without calling
                    // the callback.
                    isToken = Constants.isMediaToken(otp);
                }
                catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                    return;
                }
                MetaCallback callback = optionSelectorDialog.callback;
                try {
                    // Media of the token kind needs a parsed media id. Without one the
                    // IllegalArgumentException, like every fetch failure here, is logged and
                    // answered to the callback as a failed fetch.
                    if (isToken) {
                        if (mediaId != null) {
                            new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithId(otp, mediaId, playbackToken, callback);
                        } else {
                            throw new IllegalArgumentException("Invalid media id");
                        }
                    } else {
                        // The non-token path passes the raw videoId rather than a parsed media id.
                        new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithToken(otp, videoId, playbackToken, callback);
                    }
                }
                catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                    // The callback gets the exception and -1, with null for every other input.
                    callback.onMetaFetchError(null, -1, null, e, null, null);
                }
                return;
            }
            case 18: {
                MetaFetcher metaFetcher = (MetaFetcher)this.receiver;
                String mediaId = (String)this.argument1;
                String playerId = (String)this.argument2;
                final String otp = (String)this.argument3;
                metaFetcher.getClass();
                // The URL is the configured server base plus the media id. /player/ and the player
                // id are added only for a non-empty player id, so media abc with player p1 gives
                // base + abc/player/p1, while a null or empty player id gives base + abc.
                StringBuilder builder = new StringBuilder(Constants.serverUrl("https://dev.ralronia.com/api/meta/"));
                builder.append(mediaId);
                String metaUrl = builder.toString();
                String url = playerId != null && !playerId.isEmpty() ? metaUrl + "/player/" + playerId : metaUrl;
                // The reply goes to the fetcher's listener through its client, with otp passed
                // along. Nothing is returned here.
                metaFetcher.client.get(url, otp, new Object(), metaFetcher.listener);
                return;
            }
        }
    }
}
