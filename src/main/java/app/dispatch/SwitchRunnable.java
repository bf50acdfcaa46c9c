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
 * of index and arguments fails with ClassCastException when run. Any index above 20 runs the
 * aggregate query body.
 */
public final class SwitchRunnable implements Runnable {
    public final int caseIndex;
    public final Object receiver;
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    /**
     * The receiver comes first and the case index last.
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
        switch (this.caseIndex) {
            case 14: {
                CaptionSearch this$04 = (CaptionSearch)this.receiver;
                String fileUrl = (String)this.argument1;
                String searchQuery = (String)this.argument2;
                CaptionSearchCallback subtitleSearchListener = (CaptionSearchCallback)this.argument3;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                Intrinsics.checkNotNullParameter(fileUrl, "$fileUrl");
                Intrinsics.checkNotNullParameter(subtitleSearchListener, "$subtitleSearchListener");
                ArrayList cues = new ArrayList();
                // Each URL is parsed once and its track is cached. A failed parse caches nothing,
                // posts the error to the main thread and returns, so a later call tries again.
                if (!((ConcurrentHashMap)this$04.cache).containsKey(fileUrl)) {
                    CaptionFile subtitleTrack;
                    try {
                        URL url;
                        if (!StringsKt.contains(fileUrl, "https://", false) && !StringsKt.contains(fileUrl, "http://", false)) {
                            String s = "file://".concat(fileUrl);
                            url = new URL(s);
                        } else {
                            url = new URL(fileUrl);
                        }
                        subtitleTrack = CaptionParser.parse(url.openStream());
                    }
                    catch (Exception e3) {
                        e3.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        new Handler(Looper.getMainLooper()).post(() -> subtitleSearchListener.showError(CaptionParser.errorCode(e3)));
                        return;
                    }
                    ArrayList timeRanges = subtitleTrack.cues;
                    Intrinsics.checkNotNullExpressionValue(timeRanges, "getCues(...)");
                    cues.addAll(timeRanges);
                    ((ConcurrentHashMap)this$04.cache).put(fileUrl, subtitleTrack);
                } else if (((ConcurrentHashMap)this$04.cache).get(fileUrl) != null) {
                    Object object = ((ConcurrentHashMap)this$04.cache).get(fileUrl);
                    Intrinsics.checkNotNull(object);
                    ArrayList timeRanges2 = ((CaptionFile)object).cues;
                    Intrinsics.checkNotNullExpressionValue(timeRanges2, "getCues(...)");
                    cues.addAll(timeRanges2);
                }
                ArrayList filteredResults = new ArrayList();
                for (CaptionCue range : (ArrayList<CaptionCue>)cues) {
                    if (range.getText() != null) {
                        String string = range.getText();
                        Intrinsics.checkNotNullExpressionValue(string, "getText(...)");
                        Locale locale = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                        String lowerCase = string.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                        // A null query is turned into the text "null" by String.valueOf. Matching
                        // is case-insensitive under the default locale.
                        String lowerCase2 = null;
                        if (searchQuery != null) {
                            Locale locale2 = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
                            String lowerCase3 = searchQuery.toLowerCase(locale2);
                            Intrinsics.checkNotNullExpressionValue(lowerCase3, "this as java.lang.String).toLowerCase(locale)");
                            lowerCase2 = lowerCase3;
                        }
                        if (StringsKt.contains(lowerCase, String.valueOf(lowerCase2), false)) {
                            filteredResults.add(range);
                        }
                    }
                }
                // The listener is called on the main thread with the cached cue objects
                // themselves, not copies.
                new Handler(Looper.getMainLooper()).post(() -> subtitleSearchListener.onResults(filteredResults));
                return;
            }
            case 15: {
                OfflineMetaLoader this$05 = (OfflineMetaLoader)this.receiver;
                StreamType streamType = (StreamType)this.argument1;
                String string = (String)this.argument2;
                String label = (String)this.argument3;
                // Once the loader is released, a late result does nothing.
                if (this$05.released) {
                    return;
                }
                // The stream type key becomes the meta session's title only in online mode and
                // only while that session is open. A failure here is logged and does not stop
                // loading.
                if (!this$05.offlineOnly) {
                    try {
                        ViewController viewController = this$05.metaSession;
                        String streamTypeKey = streamType.key;
                        if (viewController != null) {
                            DefaultViewController controllerImpl = (DefaultViewController)viewController;
                            if (!controllerImpl.closed) {
                                synchronized (controllerImpl) {
                                    controllerImpl.title = streamTypeKey;
                                    controllerImpl.lastTitle = streamTypeKey;
                                }
                            }
                        }
                    }
                    catch (Exception e6) {
                        Log.getStackTraceString(e6);
                        char[] defaultChars = Constants.CHARS;
                    }
                }
                MediaTrack2 errorDetail = null;
                String integrityCloudId = null;
                String keyRequest;
                // When the JSON fails to parse, errorDetail and integrityCloudId stay null and
                // loading goes on with the defaults.
                try {
                    // JsonConfig throws JSONException without declaring it
                    if (false) {
                        throw (JSONException) null;
                    }
                    JsonConfig jsonConfig = new JsonConfig(string);
                    errorDetail = jsonConfig.buildMediaItem(this$05.mediaItem.licenseUrl, this$05.mediaItem.extras, "", null);
                    integrityCloudId = ((JSONObject)jsonConfig.data).has("integrityCloudId")
                            ? ((JSONObject)jsonConfig.data).optString("integrityCloudId") : null;
                }
                catch (JSONException e7) {
                    Log.getStackTraceString(e7);
                    char[] defaultChars = Constants.CHARS;
                    integrityCloudId = null;
                }
                boolean autoPlay = this$05.mediaItem.autoPlay;
                long startTimeUs = 0;
                float volume = 1.0f;
                String uri = null;
                TrackInfo[] tracks = null;
                // A saved playback item takes precedence over the fetched meta. It supplies the
                // position, uri, tracks, volume and autoPlay, and the speed lookup below is then
                // skipped.
                if (this$05.playbackItem != null) {
                    startTimeUs = this$05.playbackItem.durationUs;
                    uri = this$05.playbackItem.uri;
                    tracks = this$05.playbackItem.tracks;
                    volume = this$05.playbackItem.volume;
                    autoPlay = this$05.playbackItem.autoPlay;
                } else if (errorDetail != null) {
                    Objects.requireNonNull(errorDetail.config);
                    if (errorDetail.config.options != null && Boolean.TRUE.equals(errorDetail.config.options.conserveSpeedAcrossSession)) {
                        AppBootstrap appBootstrap = AppBootstrap.getInstance();
                        Context context = this$05.context;
                        appBootstrap.getClass();
                        float lastPlaybackSpeed = context.getSharedPreferences("com_ralronia_aegis_session", 0).getFloat("speed", 1.0f);
                        // The starting distance of 1023 lets the first offered speed always win
                        // the first comparison. Because the test is strict, a tie keeps the
                        // earlier entry. For example, a stored 1.3 with offers 1.0, 1.25 and 1.5
                        // picks 1.25. The chosen value is carried on in volume.
                        double minimumDistance = 1023.0;
                        // Pick the offered speed closest to the last one used.
                        for (Double speed : (ArrayList<Double>)errorDetail.config.options.speedOptions) {
                            double speedValue = speed;
                            double speedDifference = speedValue - lastPlaybackSpeed;
                            if (!(Math.abs(speedDifference) < minimumDistance)) continue;
                            volume = (float)speedValue;
                            minimumDistance = Math.abs(speedDifference);
                        }
                    }
                }
                // A key request is needed only for DASH with active DRM. It is built fresh when
                // there is no offline entry and loaded from that entry otherwise. If either way
                // fails, error 6102 is reported and nothing is played.
                if (StreamType.DASH == streamType && this$05.drmState.isOffline()) {
                    try {
                        keyRequest = this$05.offlineEntry == null ? OfflineMetaLoader.buildOfflineKeyRequest(this$05.offlineDb, this$05.mediaItem.licenseUrl) : this$05.buildDashKeyRequest();
                    }
                    catch (JSONException | SQLiteException | IllegalStateException exception) {
                        Log.getStackTraceString(exception);
                        char[] defaultChars = Constants.CHARS;
                        ErrorDetail category = new ErrorDetail(-1, exception.getClass().getSimpleName(), null, exception.getMessage());
                        PlaybackError playbackError = new PlaybackError(6102, ErrorMessages.getMessage(6102), category);
                        this$05.reportError(playbackError);
                        return;
                    }
                } else {
                    keyRequest = null;
                }
                PlaybackRequest playbackRequest = new PlaybackRequest(this$05.mediaItem, string, startTimeUs, uri, tracks, label, keyRequest, this$05.offlineEntry, this$05.drmState, volume, autoPlay, this$05.offlineOnly, this$05.preferLocal, integrityCloudId, StreamType.OPEN_URL.equals(streamType));
                PlayerDelegate playerDelegate = this$05.delegate;
                Object session = this$05.callbackToken;
                ViewController player = this$05.metaSession;
                Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
                char[] defaultChars2 = Constants.CHARS;
                // A result that arrives after the delegate left state 2, or after a different
                // session became current, is dropped. This keeps a stale load from replacing the
                // session that is playing now.
                if (playerDelegate.state != 2) {
                    return;
                }
                PlaybackSession playbackSession = playerDelegate.session;
                if (playbackSession == null || playbackSession != session) {
                    return;
                }
                playbackSession.request = playbackRequest;
                playbackSession.streamType = streamType;
                playbackSession.viewController = player;
                PlaybackSession playbackSession2 = playerDelegate.session;
                if (playerDelegate.playerView != null) {
                    StreamType streamType1 = playbackSession2.streamType;
                    // The player class follows the stream type: DASH, HLSE and H6 each have their
                    // own player, and any other type uses VideoPlayerImpl. No player is created
                    // while there is no player view.
                    playbackSession2.player = StreamType.DASH == streamType1 ? new DashPlayer(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, playbackSession2.viewController) : (StreamType.HLSE == streamType1 ? new HlsPlayer(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, playbackSession2.viewController) : (StreamType.H6 == streamType1 ? new HlsPlayer2(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, playbackSession2.viewController) : new VideoPlayerImpl(playerDelegate.context, playerDelegate.playerCore, playerDelegate.playerView.surfaceView, playbackSession2.viewController)));
                    BasePlayer basePlayer = playbackSession2.player;
                    basePlayer.outputRef = playerDelegate.containerRef;
                    basePlayer.aspectRatioRef = playerDelegate.viewRef;
                    basePlayer.hostRef = playerDelegate.viewRef;
                    CopyOnWriteArraySet copyOnWriteArraySet = playerDelegate.listeners;
                    if (copyOnWriteArraySet != null) {
                        for (PlayerCallback playerCallback : (CopyOnWriteArraySet<PlayerCallback>)copyOnWriteArraySet) {
                            basePlayer.addCallback(playerCallback);
                        }
                    }
                    BasePlayer preparedPlayer = playbackSession2.player;
                    PlaybackRequest request = playbackSession2.request;
                    // Any previous monitor is detached and its pending run is removed before the
                    // new request is applied. Without this, an old check could call back into this
                    // player.
                    preparedPlayer.playbackRequest = request;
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
                                // If the reflective lookup fails for any reason, skipMonitor stays
                                // false and the adb watch runs.
                                skipMonitor = Class.forName(playerContext.getPackageName() + ".BuildConfig")
                                        .getField("DEBUG").getBoolean(null);
                            }
                            catch (Exception e8) {}
                        }
                    }
                    if (skipMonitor) {
                        preparedPlayer.startPlayback(request);
                    } else {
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
                        // The fresh monitor starts its first run 3000 ms after playback is
                        // requested.
                        newMonitor.handler.postDelayed(newMonitor, 3000);
                    }
                    playbackSession2.player.getClass();
                }
                // Playback states 2 and 3 are the only ones that mark the view active. The view
                // listener is updated only when one of them holds at this moment.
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
                String str = (String)this.argument1;
                CaptionSearchCallback listener = (CaptionSearchCallback)this.argument2;
                final String str1 = (String)this.argument3;
                basePlayer.getClass();
                ArrayList arrayList = new ArrayList();
                if (!basePlayer.cache.containsKey(str)) {
                    CaptionFile subtitleTrack;
                    try {
                        // Paths without an http or https scheme are read as local files, as in the
                        // search above, and the cache is kept per player.
                        URL url = (str.contains("https://") || str.contains("http://")) ? new URL(str) : new URL("file://".concat(str));
                        subtitleTrack = CaptionParser.parse(url.openStream());
                    }
                    catch (Exception e3) {
                        e3.getMessage();
                        char[] defaultChars = Constants.CHARS;
                        new Handler(Looper.getMainLooper()).post(() -> listener.showError(CaptionParser.errorCode(e3)));
                        return;
                    }
                    arrayList.addAll(subtitleTrack.cues);
                    basePlayer.cache.put(str, subtitleTrack);
                } else if (basePlayer.cache.get(str) != null) {
                    CaptionFile subtitleTrack = (CaptionFile)basePlayer.cache.get(str);
                    if (subtitleTrack != null) {
                        arrayList.addAll(subtitleTrack.cues);
                    }
                }
                ArrayList arrayList2 = new ArrayList();
                for (CaptionCue timeRange : (ArrayList<CaptionCue>)arrayList) {
                    // The query must not be null here. Both sides are lowercased with the default
                    // locale.
                    if (timeRange.getText() != null && timeRange.getText().toLowerCase().contains(str1.toLowerCase())) {
                        // Matches are copied, including their segment lists, so the listener can
                        // change them without touching the cached track.
                        CaptionCue timeRange2 = new CaptionCue();
                        timeRange2.text = timeRange.text;
                        timeRange2.start = timeRange.start;
                        timeRange2.end = timeRange.end;
                        timeRange2.segments = new ArrayList<>(timeRange.segments);
                        arrayList2.add(timeRange2);
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> listener.onResults(arrayList2));
                return;
            }
            case 17: {
                OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog)this.receiver;
                String scriptableStr = (String)this.argument1;
                String predicateStr = (String)this.argument2;
                String defaultValue = (String)this.argument3;
                int noFlags = OptionSelectorDialog.NO_FLAGS;
                optionSelectorDialog.getClass();
                String vdoId = null;
                try {
                    vdoId = Constants.extractMediaId(scriptableStr);
                }
                catch (UnsupportedEncodingException | JSONException | IllegalArgumentException exception) {
                    Log.getStackTraceString(exception);
                    char[] defaultChars = Constants.CHARS;
                }
                // The download flag is reset before the media kind is checked.
                optionSelectorDialog.downloadStarted = Boolean.FALSE;
                String logTag = "OptionSelectorDialog";
                boolean nullsEqual;
                try {
                    nullsEqual = Constants.isMediaToken(predicateStr);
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
                    if (nullsEqual) {
                        if (vdoId != null) {
                            new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithId(predicateStr, vdoId, defaultValue, callback);
                        } else {
                            throw new IllegalArgumentException("Invalid media id");
                        }
                    } else {
                        new MetaFetcher(optionSelectorDialog.getContextHolder(), 3).fetchWithToken(predicateStr, scriptableStr, defaultValue, callback);
                    }
                }
                catch (Exception e) {
                    Log.e(logTag, Log.getStackTraceString(e));
                    callback.onMetaFetchError(null, -1, null, e, null, null);
                }
                return;
            }
            case 18: {
                MetaFetcher metaFetcher = (MetaFetcher)this.receiver;
                String mediaId = (String)this.argument1;
                String optionSets = (String)this.argument2;
                final String token = (String)this.argument3;
                metaFetcher.getClass();
                StringBuilder stringBuilder2 = new StringBuilder(Constants.serverUrl("https://dev.ralronia.com/api/meta/"));
                stringBuilder2.append(mediaId);
                String urlBuilder = stringBuilder2.toString();
                // The option set is appended under "/player/" only when it is non-null and
                // non-empty.
                String str1 = optionSets != null && !optionSets.isEmpty() ? urlBuilder + "/player/" + optionSets : urlBuilder;
                metaFetcher.client.get(str1, token, new Object(), metaFetcher.listener);
                return;
            }
        }
    }
}
