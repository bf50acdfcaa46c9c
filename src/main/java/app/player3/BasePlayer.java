package app.player3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.media3.exoplayer.ExoPlayer;

import app.player.callbacks.MediaImage;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import callbacks.PlayerCallbackListener;
import callbacks.PlayerInfo;
import app.player.callbacks.ShutterListener;
import callbacks.VideoPlayerView;
import caption.CaptionCue;
import config.ConfigHolder;
import config.ErrorEntry;
import app.bridge2.ErrorMessages;
import config.FeatureFlags;
import app.bridge2.JsonConfig;
import app.analytics.ViewController;
import app.player2.DrmLevel;
import app.player2.LocaleStore;
import errors.ErrorDetail;
import model.InitError;
import model.MediaInfo2;
import model.MediaTrack2;
import model.SubtitleTrack;
import model.TrackInfo;
import offline.download.OfflineDatabase;
import progress.ProgressTask;
import progress.Stoppable;
import reporting.ViewUtils;
import result.ResultCallback;
import app.ralronia.AppBootstrap;
import status.StatusMapper;
import app.support.Constants;

import drm.m0_2;

import l9.x0_2;

import s1.a1_2;
import s1.k0_2;
import s1.k1_2;
import s1.l0_2;
import s1.l1_2;
import s1.o1_2;
import s1.p1_2;
import s1.s_2;
import s1.t1_2;
import s1.u0_2;
import s1.x_2;
import s1.y_2;
import s1.z_2;

import app.dispatch.n0_2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlayer implements Handler.Callback, Stoppable, Player {

    public final a1_2 player;
    public final Object lock = new Object();
    public final OfflineDatabase resumeStore;
    public final ArrayList trackList;
    public final CopyOnWriteArraySet<PlayerCallback> callbacks;
    public final ViewController analytics;
    public final HandlerThread workerThread;
    public WeakReference outputRef;
    public WeakReference aspectRatioRef;
    public WeakReference hostRef;
    public Handler workerHandler;
    public Handler handler;
    public o1_2 trackParameters;
    public boolean resumeDone = false;
    public String pendingData;
    public String mediaId;
    public Context context;
    public SurfaceView surfaceView;
    public boolean autoPlay = true;
    public TrackInfo[] cachedTracks;
    public MediaTrack2 mediaTrack;
    public DrmLevel playerType = DrmLevel.L1;

    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public volatile int state = 1;
    public volatile boolean loaded = false, stopped = false;
    public boolean suspended = false;
    public int lastKnownPosition;
    public long totalPlayedMs = 0, totalCoveredMs = 0;
    public boolean captionVisible = false;
    public volatile boolean initRequested = false;
    public MediaInfo2 selectedCaption;
    public PlaybackRequest playbackRequest;
    public ProgressTask progressTask;
    public String sessionToken;
    public final PlayerEventReceiver errorReceiver = new PlayerEventReceiver(this, 1);
    public final PlayerEventReceiver sessionReceiver = new PlayerEventReceiver(this, 0);
    public ProgressTicker initRunnable;
    public BasePlayer(Context context, a1_2 player, SurfaceView surfaceView, ViewController analytics) {
        this.initRunnable = new ProgressTicker(this);
        this.playerListener = new PlayerEventListener(this);
        this.context = context;
        this.surfaceView = surfaceView;
        this.player = player;
        this.handler = new Handler(Looper.getMainLooper(), this);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        this.workerThread = new HandlerThread("MediaExo");
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
        this.callbacks = new CopyOnWriteArraySet<>();
        this.trackList = new ArrayList<>();
        this.analytics = analytics;
        this.resumeStore = OfflineDatabase.getInstance(context);

        IntentFilter errorFilter = new IntentFilter("action_vdo_playback_exception");
        p1.b_2.a(context).b(errorReceiver, errorFilter);

        IntentFilter sessionFilter = new IntentFilter();
        sessionFilter.addAction("action_vdo_tc_tp");
        sessionFilter.addAction("server_resume_setting_action");
        sessionFilter.addAction("enf_blocked_action");
        p1.b_2.a(context).b(sessionReceiver, sessionFilter);
    }

    /**
     * Rebuilds the error with its detail flag set to true before reporting. Any failure is only
     * logged, so reporting never throws.
     */
    public static void reportHandledError(BasePlayer basePlayer, PlaybackError error) {
        try {
            ErrorDetail details = error.details;
            String tag = (String) details.tag;
            int type = details.type;
            String info = (String) details.info;
            String trace = (String) details.trace;
            ErrorDetail handledDetails = new ErrorDetail(type, tag, info, trace, true);
            PlaybackError handledError = new PlaybackError(error.code, error.message, handledDetails);
            ViewController analytics = basePlayer.analytics;
            if (analytics != null) {
                ViewUtils.reportError(analytics, Constants.getSourceName(basePlayer.context), handledError);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
        }
    }

    /**
     * Walks the whole cause chain. Only IllegalStateException or IllegalArgumentException with a
     * message containing "setSurface" match, and null messages are skipped.
     */
    public static boolean isSurfaceError(RuntimeException exception) {
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            if (cause instanceof IllegalStateException || cause instanceof IllegalArgumentException) {
                String message = cause.getMessage();
                if (message != null && message.contains("setSurface")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void setSpeed(float speed) {
        if (player != null) {
            // Zero or negative speed passes the constant u0_2.d instead of a new value.
            player.l(speed > 0.0f ? new u0_2(speed, 1.0f) : u0_2.d);
        }
    }

    @Override
    public final void seekTo(long position) {
        try {
            if (analytics != null) {
                // The cast applies before dividing. For example, 90500 ms reports a target of 90.
                int posSec = (int) position / 1000;
                JSONObject json = new JSONObject();
                json.put("target", posSec);
                analytics.sendEvent("seekStart", json.toString());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
        }
        if (player != null) {
            player.d(position);

            // This dereferences playbackRequest, so it must be set. The position is handed to the
            // worker thread only when a license URL exists.
            if (!Constants.isEmpty(playbackRequest.mediaInfo.licenseUrl)) {
                final long p = player.r();
                workerHandler.post(new d2.n_2(this, p, 1));
            }
        }
    }

    @Override
    public final boolean isBuffering() {
        return hasMultipleVideoTracksNow();
    }

    @Override
    public final void setListener(PlayerCallbackListener listener) {
        if (listener != null)
            callbacks.remove(listener);
    }

    @Override
    public final long getPosition() {
        return player != null ? player.r() : 0L;
    }

    @Override
    public final boolean isReady() {
        return player != null ? player.k() : playbackRequest != null && playbackRequest.mediaInfo.autoPlay;
    }

    @Override
    public final long getBufferedPosition() {
        return player != null ? player.G() : 0L;
    }

    @Override
    public final boolean isCompleted() {
        return true;
    }

    @Override
    public final int getState() {
        if (player != null) {
            int state = player.a();
            switch (state) {
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
            }
        }

        return 1;
    }

    @Override
    public final int getRepeatMode() {
        return player.o();
    }

    @Override
    public final boolean isPaused() {
        return player.K0();
    }

    @Override
    public final float getVolume() {
        return player != null ? player.q().a : 1.0f;
    }

    @Override
    public final PlayerInfo getInfo() {
        return new PlayerInfoWrapper(player.p());
    }

    /**
     * Only two names are known, and all others give null. A null name throws, as a switch on a
     * String does.
     */
    @Override
    public final Object getProperty(String name) {
        switch (name) {
            case "totalPlayed":
                return totalPlayedMs;
            case "totalCovered":
                return totalCoveredMs;
        }
        return null;
    }

    @Override
    public final MediaInfo2 getStatus() {
        return selectedCaption;
    }

    @Override
    public final void loadItem(MediaItem item) {
    }

    @Override
    public final TrackInfo[] getSelectedTracks() {
        return collectSelectableTracks();
    }

    @Override
    public final void addCallback(PlayerCallback callback) {
        // Nulls are ignored. The set drops duplicates and allows removal while callbacks are being
        // iterated.
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public final void setMuted(boolean muted) {
        if (player == null) return;

        if (player instanceof j4.c0_2) {
            j4.c0_2 wrappedPlayer = (j4.c0_2) player;
            if (wrappedPlayer.c.K0() && wrappedPlayer.a() == 1)
                player.b();
        }

        player.j(muted);
    }

    @Override
    public final long getDuration() {
        return player != null ? player.h() : 0L;
    }

    @Override
    public final void setTracks(TrackInfo[] tracks) {
        // An empty array does nothing. Only the first caption track decides the visibility event,
        // and "true" is sent only on a change to visible.
        if (tracks.length == 0) return;

        for (TrackInfo t : tracks) {
            if (t.type == 3) {
                if (analytics != null) {
                    if (t == TrackInfo.OFF) {
                        analytics.sendEvent("captionVisibilityFalse", "");
                        captionVisible = false;
                    } else if (!captionVisible) {
                        analytics.sendEvent("captionVisibilityTrue", "");
                        captionVisible = true;
                    }
                }
                break;
            }
        }

        // Tracks are selected one at a time, so a failure in one does not stop the rest.
        for (TrackInfo t : tracks) {
            try {
                selectTrack(t);
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
                char[] key = Constants.key;
            }
        }
    }

    @Override
    public final void reportAdbError() {
        // Uses code 103, so the error is reported without being treated as fatal.
        PlaybackError err = new PlaybackError(1202, ErrorMessages.getMessage(1202),
                new ErrorDetail(-1, "adb", null, null));
        handler.obtainMessage(103, err).sendToTarget();
        handler.post(new f6.a_2(28, this));
    }

    @Override
    public final void prepare() {
        if (player != null) {
            player.b();
            player.j(true);
        }
    }

    @Override
    public final void release() {
        player.m();
    }

    @Override
    public final TrackInfo[] getTrackArray() {
        return collectTracks();
    }

    @Override
    public final void requestCaption(final String lang, ResultCallback callback) {
        TrackInfo[] st = collectTracks();
        Log.i("MediaExo", st.length + " tracks available");
        ArrayList stList = new ArrayList();
        for (TrackInfo t : st) if (t.type == 3) stList.add(t);

        int selectedIdx = -1;
        TrackInfo[] tracks = collectSelectableTracks();
        TrackInfo selected = null;
        for (TrackInfo t : tracks) {
            if (t.type == 3) {
                selected = t;
                break;
            }
        }

        if (selected != null) {
            for (int idx = 0; idx < stList.size(); idx++)
                if (stList.get(idx).equals(selected)) {
                    selectedIdx = idx;
                    break;
                }
        }

        // A match past the end of trackList calls neither branch, so the callback gets no answer.
        // The lookup assumes trackList is in the same order as the caption tracks.
        if (selectedIdx >= 0) {
            if (selectedIdx < trackList.size()) {
                String trackUrl = ((SubtitleTrack) trackList.get(selectedIdx)).url;
                new Thread(new n0_2(this, trackUrl, callback, lang, 16)).start();
            }
        }
        else callback.onFailure(3);
    }

    /**
     * stopped is set first so that queued messages 1, 101, 103 and 106 return early. The receivers
     * are registered only in the constructor, so after this the instance gets no more broadcasts.
     */
    @Override
    public void stop() {
        stopped = true;

        if (player != null && player instanceof ExoPlayer)
            setMuted(false);

        if (progressTask != null) {
            progressTask.player = null;
            progressTask.handler.removeCallbacks(progressTask);
        }
        if (player != null) player.b0(playerListener);

        p1.b_2.a(context).d(errorReceiver);
        p1.b_2.a(context).d(sessionReceiver);

        playbackRequest = null;

        mediaId = sessionToken = pendingData = null;
        lastKnownPosition = 0;
        selectedCaption = null;
        trackList.clear();

        totalPlayedMs = totalCoveredMs = 0;
        initRequested = loaded = false;
    }

    /**
     * Call after stop. Afterwards handler, workerHandler and context are null, so seekTo,
     * initialize, reportAdbError and anything reading context will throw.
     */
    public void releaseResources() {
        context = null;
        callbacks.clear();
        trackList.clear();

        outputRef = null;
        surfaceView = null;
        aspectRatioRef = null;
        hostRef = null;

        playerListener = null;

        handler.removeCallbacksAndMessages(null);
        initRunnable = null;
        handler = null;

        workerHandler.removeCallbacksAndMessages(null);
        // Pending work is removed first; quitSafely then lets the looper finish and exit.
        workerThread.quitSafely();
        workerHandler = null;

    }

    public abstract void prepareOffline();

    public abstract void onRequest(PlaybackRequest request);

    public abstract k0_2 createPlayer(String sessionId, DrmLevel drm);

    public abstract PlaybackError buildError(b2.t_2 wrapper);

    /**
     * Every player event funnels through the main-looper handler, so callbacks always run on the
     * main thread. Codes: 1 fatal load error, 2 start session, 101 loaded, 103 non-fatal error,
     * 104 track change, 105 playback change, 106 unloaded, 107 volume, 108 error routing, 109
     * ready. Unknown codes return false.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (stopped) return true;

                if (!loaded) {
                    // loaded is set before reporting, so the fatal path fires at most once per
                    // session. Later errors arriving via 108 take the 103 path instead.
                    loaded = true;

                    final PlaybackError error = (PlaybackError) msg.obj;
                    try {
                        if (analytics != null)
                            ViewUtils.reportFatalError(analytics, "MediaExo", Constants.getSourceName(context), error);
                    } catch (JSONException | NullPointerException e) {
                        Log.getStackTraceString(e);
                        char[] key = Constants.key;
                    }

                    for (PlayerCallback cb : callbacks) {
                        if (playbackRequest != null)
                            cb.onItemFailed(playbackRequest.mediaInfo, new InitError(error.message, error.code, error.details.type));
                    }
                }

                return true;
            }

            case 2: {
                if (!stopped && !suspended) {
                    try {
                        prepareSession();
                    } catch (Exception | NoClassDefFoundError e) {
                        String stackTrace = Log.getStackTraceString(e);
                        char[] key = Constants.key;
                        ErrorDetail details = new ErrorDetail(-1, "startFail", null, stackTrace);
                        int code;
                        // An m0_2 with x == 1 maps to 1251, any other m0_2 maps to 6151, and
                        // everything else maps to 6101. All of them go through code 1, so they
                        // count as fatal.
                        if (e instanceof m0_2) {
                            code = ((m0_2) e).x == 1 ? 1251 : 6151;
                        } else {
                            code = 6101;
                        }
                        handler.obtainMessage(1, new PlaybackError(code, ErrorMessages.getMessage(code), details)).sendToTarget();
                    }
                    return true;
                }
                char[] key = Constants.key;
                return true;
            }

            case 101: {
                if (stopped) return true;

                loaded = true;

                // msg.obj must be a Boolean; a null would throw on unboxing.
                final boolean newSession = (Boolean) msg.obj;

                if (analytics != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("newSession", newSession);
                        analytics.sendEvent("loaded", json.toString());
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        char[] key = Constants.key;
                    }
                }

                for (PlayerCallback cb : callbacks) {
                    if (playbackRequest != null)
                        cb.onItemEnded(playbackRequest.mediaInfo);
                }

                if (!newSession) {
                    s.g_2 unsupportedTracks = new s.g_2(0);

                    if (player != null) {
                        ArrayList supported = new ArrayList();
                        HashSet<Integer> bitrates = new HashSet<>();
                        l9.a_2 groupIterator = player.O().a.listIterator(0);
                        // groupIndex counts every group, not just video ones, so track ids match
                        // the numbering used by collectTracks.
                        int maxBitrate = 0;
                        int groupIndex = 0;
                        while (groupIterator.hasNext()) {
                            p1_2 group = (p1_2) groupIterator.next();
                            k1_2 trackGroup = group.b;
                            int type = trackGroup.c;

                            if (type == 2) {
                                for (int j = 0; j < trackGroup.a; j++) {
                                    if (group.e(j, true)) {
                                        s_2 format = trackGroup.d[j];

                                        if (format.i > 0) {
                                            final TrackInfo info = Constants.createTrackInfo(groupIndex, trackGroup.b, j, type, format);
                                            bitrates.add(format.i);

                                            if (!b6.f_2.m(context, format)) {
                                                unsupportedTracks.add(info);
                                            } else {
                                                int bitrate = info.bitrate;
                                                if (maxBitrate < bitrate) maxBitrate = bitrate;
                                                supported.add(info);
                                            }
                                        }
                                    }
                                }
                            }

                            ++groupIndex;
                        }

                        // The highest supported bitrate goes to i(). For example, supported 800000
                        // and 2400000 plus an unsupported 5000000 passes 2400000. Nothing is set
                        // when no supported track qualified.
                        if (maxBitrate != 0)
                            player.E0(trackParameters = trackParameters.a().i(maxBitrate).b());

                        TrackInfo[] supportedTracks = (TrackInfo[]) supported.toArray(new TrackInfo[0]);
                        TrackInfo[] unsupportedTracksArray = (TrackInfo[]) unsupportedTracks.toArray(new TrackInfo[0]);

                        if (analytics != null) {
                            try {
                                for (TrackInfo supportedTrack : supportedTracks) reportTrackSupport(supportedTrack, "yes");
                                for (TrackInfo unsupportedTrack : unsupportedTracksArray) reportTrackSupport(unsupportedTrack, "no");
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                                char[] key = Constants.key;
                            }
                        }

                        Intent intent = new Intent("action_playback_data");
                        // The broadcast set holds every positive format.i seen, supported or not,
                        // with duplicates collapsed.
                        intent.putExtra("available_bitrate_set", bitrates);
                        p1.b_2.a(context).c(intent);
                    }
                }

                // playbackRequest is dereferenced here unconditionally, so it must still be set
                // when 101 arrives.
                String captionData = playbackRequest.captionData;
                if (captionData != null) {
                    try {
                        applyCaptions(captionData);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.getStackTraceString(e);
                        char[] key = Constants.key;
                    }
                }

                return true;
            }

            case 102:
                return true;

            case 103: {
                if (stopped) return true;

                final PlaybackError error = (PlaybackError) msg.obj;
                try {
                    if (analytics != null) {
                        ViewUtils.reportError(analytics, Constants.getSourceName(context), error);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }

                HashMap ems = LocaleStore.getInstance(context).errorCodeMap;
                // A localized message from LocaleStore replaces error.message when one exists for
                // the code.
                String txt = ems.containsKey(error.code) ? ((ErrorEntry) ems.get(error.code)).message : error.message;

                for (PlayerCallback cb : callbacks) {
                    if (playbackRequest != null)
                        cb.onItemStarted(playbackRequest.mediaInfo, new InitError(txt, error.code, error.details.type));
                }

                return true;
            }

            case 104:
                try {
                    Pair p = (Pair) msg.obj;
                    TrackInfo[] tracks = (TrackInfo[]) p.first;
                    TrackInfo[] selectedTracks = (TrackInfo[]) p.second;
                    for (PlayerCallback cb : callbacks) cb.onTracksChanged(tracks, selectedTracks);
                } catch (ClassCastException e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }
                return true;

            case 105: {
                boolean flag = msg.arg1 != 0;
                int value = msg.arg2;
                for (PlayerCallback cb : callbacks) {
                    cb.onPlaybackChanged(value, flag);
                }
                return true;
            }

            case 106:
                if (stopped) return true;

                for (PlayerCallback cb : callbacks) {
                    if (playbackRequest != null)
                        cb.onItemUnloaded(playbackRequest.mediaInfo);
                }
                return true;

            case 107: {
                float volume = (Float) msg.obj;
                for (PlayerCallback cb : callbacks) cb.onVolumeChanged(volume);
                return true;
            }

            case 108: {
                char[] key = Constants.key;
                // before loading completes the error is fatal, afterwards it is reported only
                Message m = !loaded ? handler.obtainMessage(1, msg.obj) : handler.obtainMessage(103, msg.obj);
                m.sendToTarget();
                return true;
            }

            case 109: {
                Pair p = (Pair) msg.obj;

                PlayerInfo info = (PlayerInfo) p.first;
                ((Integer) p.second).intValue();

                for (PlayerCallback cb : callbacks) {
                    cb.onReady();
                }

                return true;
            }
        }

        return false;
    }

    public final void reportTrackSupport(TrackInfo supportedTrack, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", supportedTrack.type);
            json.put("codec", supportedTrack.codec);
            json.put("height", supportedTrack.height);
            json.put("width", supportedTrack.width);
            json.put("supported", value);
            analytics.sendJson(json.toString());
        } catch (JSONException e) {
            e.getMessage();
            char[] key = Constants.key;
        }
    }

    public final TrackInfo[] collectTracks() {
        if (player == null) {
            return new TrackInfo[0];
        }

        ArrayList tracks = new ArrayList();
        int groupIndex = 0;
        l9.a_2 groupIterator = player.O().a.listIterator(0);
        while (groupIterator.hasNext()) {
            p1_2 group = (p1_2) groupIterator.next();
            k1_2 trackGroup = group.b;
            int type = trackGroup.c;

            for (int j = 0; j < trackGroup.a; j++) {
                if (group.e(j, true)) {
                    s_2 format = trackGroup.d[j];

                    // Captions without format.b and video without a positive format.i are left
                    // out.
                    if (type == 3 && format.b == null || type == 2 && format.i <= 0)
                        continue;

                    final TrackInfo info = Constants.createTrackInfo(groupIndex, trackGroup.b, j, type, format);

                    // video tracks are listed only when the device can play them
                    if (type != 2 || b6.f_2.m(context, format))
                        tracks.add(info);
                }
            }

            ++groupIndex;
        }

        return (TrackInfo[]) tracks.toArray(new TrackInfo[0]);
    }

    /**
     * Only groups whose d() holds are listed. Unlike collectTracks, video is not filtered by
     * device support.
     */
    public final TrackInfo[] collectSelectableTracks() {
        if (player == null) return new TrackInfo[0];

        x0_2 groups = player.O().a;

        Map<Integer, p1_2> selectedGroups = new HashMap<>();

        l9.a_2 groupIterator = groups.listIterator(0);
        int groupIndex = 0;
        while (groupIterator.hasNext()) {
            p1_2 group = (p1_2) groupIterator.next();
            if (group.d()) {
                selectedGroups.put(groupIndex, group);
            }

            ++groupIndex;
        }

        ArrayList tracks = new ArrayList();

        Iterator entries = selectedGroups.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();

            k1_2 trackGroup = ((p1_2) entry.getValue()).b;
            int type = ((p1_2) entry.getValue()).b.c;
            String groupId = trackGroup.b;

            for (int i = 0; i < trackGroup.a; ++i) {
                if (((p1_2) entry.getValue()).e[i]) {
                    s_2 format = trackGroup.d[i];

                    if (type == 3 && format.b == null || type == 2 && format.i <= 0)
                        continue;

                    final TrackInfo info = Constants.createTrackInfo((int) entry.getKey(), groupId, i, type, format);
                    tracks.add(info);
                }
            }
        }

        return (TrackInfo[]) tracks.toArray(new TrackInfo[0]);
    }

    public final void selectTrack(TrackInfo t) {
        if (player == null || trackParameters == null) return;

        if (t == TrackInfo.OFF) {
            trackParameters = trackParameters.a().m(3, true).b();
            player.E0(trackParameters);
            return;
        }

        if (t == TrackInfo.AUTO) {
            trackParameters = trackParameters.a()
                    .d(2)
                    .g(false)
                    .h(false)
                    .b();
            player.E0(trackParameters);
            return;
        }

        // the track id packs the group index above the lowest five bits
        int trackId = t.trackId;
        char[] key = Constants.key;
        // Worked example: trackId 69 (binary 10_00101) gives groupIndex 2 and trackIndex 5. The
        // masks cap these at 255 and 31.
        int groupIndex = (trackId >> 5) & 0xFF;
        int trackIndex = trackId & 0x1F;

        if (groupIndex < 0 || trackIndex < 0) {
            String.format(Locale.US, "bad index + [%d, %d]", groupIndex, trackIndex);
            return;
        }

        x0_2 groups = player.O().a;

        int track = 1;
        int type = t.type;
        if (type == 2) track = 2;
        else if (type != 1) {
            if (type == 3) track = 3;
            else track = -1;
        }

        // The group is matched by type and groupId, first match wins. With no match, the
        // parameters stay untouched.
        p1_2 matched = null;
        l9.a_2 groupIterator = groups.listIterator(0);
        while (groupIterator.hasNext()) {
            p1_2 candidate = (p1_2) groupIterator.next();
            k1_2 candidateGroup = candidate.b;
            if (candidateGroup.c == track && candidateGroup.b.equals(t.groupId)) {
                matched = candidate;
                break;
            }
        }

        if (matched == null) return;

        if (track != -1) {
            k1_2 trackGroup = matched.b;
            trackParameters = trackParameters.a().d(track).m(track, false).a(new l1_2(trackGroup, trackIndex)).b();
            player.E0(trackParameters);

            if (track == 2) {
                int selectedBitrate = trackGroup.d[trackIndex].i;
                AppBootstrap.getInstance();
                int maxBitrate = 0;
                TrackInfo[] tracks = collectTracks();
                for (TrackInfo trackInfo : tracks) {
                    if (trackInfo.type == 2 && maxBitrate < trackInfo.bitrate) maxBitrate = trackInfo.bitrate;
                }
                // Stored quality is the chosen bitrate plus an offset. For example, the top track
                // at 2400000 stores 3400000, and an 800000 track stores 850000. setupPlayer later
                // reads this key back when rememberQuality is on.
                int offset = selectedBitrate == maxBitrate ? 1000000 : 50000;
                context.getSharedPreferences("com_ralronia_aegis_session", 0).edit()
                        .putInt("quality", selectedBitrate + offset).apply();
            }
        }
    }

    public final boolean hasMultipleVideoTracksNow() {
        // False when there are no parameters, when z or y is set, or when playing offline.
        // Otherwise true only for more than one selected video track.
        if (trackParameters == null || trackParameters.z || trackParameters.y)
            return false;

        if (playbackRequest != null && playbackRequest.settings != null && playbackRequest.settings.a())
            return false;

        TrackInfo[] t = collectSelectableTracks();
        int videoTracks = 0;
        for (TrackInfo tr : t) if (tr.type == 2) videoTracks++;

        return videoTracks > 1;
    }

    public final void applyCaptions(String data) throws UnsupportedEncodingException, JSONException {
        String dec = new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
        CaptionCue[] cues = Constants.parseCues(dec);
        // Nothing is posted for an empty cue list. Cues are applied on the main handler.
        if (cues.length == 0) return;

        handler.post(new oa.q_2(this, 26, cues));
    }

    public final void applyVideoSize(t1_2 size) {
        ShutterListener output = (ShutterListener) aspectRatioRef.get();

        if (size == t1_2.e) return;
        int width = size.a;
        int height = size.b;
        if (width <= 0 || height <= 0 || output == null) return;

        VideoPlayerView view = output.view;
        if (width > 0 && height > 0 && !view.aspectLocked) {
            float pixelRatio = size.d;
            // Width times pixel ratio over height, where a non-positive or NaN pixel ratio counts
            // as 1. For example, 1920x1080 gives about 1.778.
            float ratio = width * (!(pixelRatio > 0.0f) ? 1.0f : pixelRatio) / height;
            // The ratio is stored on the view even when the frames below are missing.
            view.aspectRatio = ratio;
            int mode = view.resizeMode;
            AspectFrame surfaceFrame = view.surfaceFrame;
            if (surfaceFrame == null) return;
            AspectFrame contentFrame = view.contentFrame;
            if (contentFrame == null) return;
            AspectFrame subtitleFrame = view.subtitleFrame;
            if (subtitleFrame != null && ratio != 0.0f) {
                float subtitleRatio;
                // Mode 1 sizes the content and surface to the ratio, and the subtitle frame to its
                // own stored ratio if that is non-zero. Mode 2 sets all three to -1. Other modes
                // change no frame.
                if (mode == 1) {
                    contentFrame.setAspectRatio(ratio);
                    surfaceFrame.setAspectRatio(view.aspectRatio);
                    subtitleRatio = view.subtitleAspectRatio;
                    if (subtitleRatio == 0.0f) return;
                } else {
                    if (mode != 2) return;
                    subtitleRatio = -1.0f;
                    contentFrame.setAspectRatio(-1.0f);
                    surfaceFrame.setAspectRatio(-1.0f);
                }
                subtitleFrame.setAspectRatio(subtitleRatio);
            }
        }
    }

    public PlayerEventListener playerListener;

    public final void setupPlayer() {
        if (playbackRequest == null) return;

        if (!playbackRequest.muted) {
            if (playbackRequest.settings.a()) prepareOffline();
            // Offline playback never keeps request tracks.
            cachedTracks = playbackRequest.settings.a() ? null : playbackRequest.tracks;
        }

        SubtitleTrack subtitle = Constants.findSubtitle(context, trackList);
        PlaybackRequest request = playbackRequest;
        String customCaption = request.mediaInfo.subtitle;

        AppBootstrap.getInstance();
        String defaultLabel = context.getSharedPreferences("com_ralronia_aegis_session", 0).getString("caption", null);
        boolean setDefault = false;
        Iterator labels = trackList.iterator();
        while (labels.hasNext()) {
            if (((SubtitleTrack) labels.next()).label.equals(defaultLabel)) {
                setDefault = true;
                break;
            }
        }

        // Caption preference order: a remembered label (only if trackList holds it and the flag is
        // on), then request.language, then mediaInfo.subtitle, then the label from findSubtitle.
        if (!playbackRequest.muted && mediaTrack.config.flags.rememberCaption && setDefault) {
            trackParameters = trackParameters.a().k(defaultLabel).b();
            player.E0(trackParameters);
        } else if (request.language != null) {
            trackParameters = trackParameters.a().k(request.language).b();
            player.E0(trackParameters);
        } else if (!Constants.isEmpty(customCaption)) {
            trackParameters = trackParameters.a().k(customCaption).b();
            player.E0(trackParameters);
        } else if (subtitle != null && !Constants.isEmpty(subtitle.label)) {
            trackParameters = trackParameters.a().k(subtitle.label).b();
            player.E0(trackParameters);
        }

        // Quality preference order: a stored remembered value, then mediaInfo.bitrate, then
        // desiredBitrate from the JSON. With rememberQuality on but nothing stored, neither
        // fallback is tried.
        if (!playbackRequest.muted && !playbackRequest.settings.a()) {

            int bitrateCap = playbackRequest.mediaInfo.bitrate;
            boolean bitrateCapped = false;

            if (Boolean.TRUE.equals(mediaTrack.config.flags.rememberQuality)) {

                AppBootstrap.getInstance();
                int value = context.getSharedPreferences("com_ralronia_aegis_session", 0).getInt("quality", 0);

                if (value > 0) {
                    trackParameters = trackParameters.a().i(value).b();
                    player.E0(trackParameters);
                    bitrateCapped = true;
                }

            } else if (bitrateCap > 0 && bitrateCap < Integer.MAX_VALUE) {
                // mediaInfo.bitrate is multiplied by 1000, so 1500 becomes 1500000.
                // Integer.MAX_VALUE is treated as no cap.
                trackParameters = trackParameters.a().i(bitrateCap * 1000).b();
                player.E0(trackParameters);
            } else {
                try {
                    // A null JSON string is thrown as a JSONException so it shares the
                    // malformed-JSON handling.
                    if (playbackRequest.json == null) throw new JSONException("null not allowed");
                    JSONObject json = new JSONObject(playbackRequest.json);
                    int desired = json.optInt("desiredBitrate");
                    char[] key = Constants.key;
                    if (desired > 0) {
                        trackParameters = trackParameters.a().i(desired * 1000).b();
                        player.E0(trackParameters);
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }
            }

            // h and g are applied after any cap, on every non-muted, non-offline start. Only a
            // remembered quality feeds bitrateCapped.
            trackParameters = trackParameters.a()
                    .h(playbackRequest.mediaInfo.offlineEnabled)
                    .g(playbackRequest.mediaInfo.secure || bitrateCapped)
                    .b();

            player.E0(trackParameters);
        }

        String userAgent = Constants.getSessionName(context, "MediaExo");

        Handler mainHandler = new Handler(Looper.getMainLooper());

        k0_2 mediaItem = createPlayer(userAgent, playerType);

        final Bundle metadata = new Bundle();
        // isOffline is written only for non-muted requests.
        if (!playbackRequest.muted) metadata.putBoolean("isOffline", playbackRequest.settings.a());
        metadata.putString("metaData", playbackRequest.json);
        metadata.putString("mediaId", playbackRequest.mediaInfo.licenseUrl);

        MediaItem initParams = playbackRequest.mediaInfo;
        Parcel parcel = Parcel.obtain();
        // The bundle carries the marshalled parcel of mediaInfo as Base64 with DEFAULT flags,
        // which include line breaks. Recycling happens only after marshall has produced the bytes.
        parcel.writeParcelable(initParams, 0);
        byte[] marshalled = parcel.marshall();
        parcel.recycle();
        metadata.putString("vdoInitParams", Base64.encodeToString(marshalled, 0));
        metadata.putBoolean("isAudio", mediaTrack.isAudio);

        s1.m0_2 mediaMetadata;

        try {
            JsonConfig config = new JsonConfig(playbackRequest.json);

            Object json = config.json;
            MediaImage image = playbackRequest.mediaInfo.image;

            // A MediaImage, when present, supplies title, description and artwork. Otherwise they
            // come from the JSON, where missing keys yield empty strings, and from the first
            // poster URL.
            final String title = image != null ? image.title : ((JSONObject) json).optString("title");
            final String description = image != null ? image.caption : ((JSONObject) json).optString("description");

            Uri arturi = image != null
                    ? image.artwork
                    : config.getPosterUrls() != null && config.getPosterUrls().length >= 1
                            ? Uri.parse(config.getPosterUrls()[0])
                            : null;

            l0_2 metadataBuilder = new l0_2();
            metadataBuilder.m = arturi;
            metadataBuilder.a = title;
            metadataBuilder.e = title;
            metadataBuilder.g = description;
            metadataBuilder.H = metadata;
            mediaMetadata = new s1.m0_2(metadataBuilder);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
            // When metadata cannot be built, the item is played without it instead of failing.
            mediaMetadata = null;
        }

        if (mediaMetadata != null) {
            x_2 itemBuilder = mediaItem.a();
            itemBuilder.l = mediaMetadata;
            mediaItem = itemBuilder.a();
        }

        MediaItem clipInfo = playbackRequest.mediaInfo;
        long clipStartMs = clipInfo.clipStartMs;
        // Clipping is considered only when clipStartMs is below lastKnownPosition and at least one
        // bound is positive. It is applied only to live items.
        if (clipStartMs < lastKnownPosition && (clipStartMs > 0L || clipInfo.clipEndMs > 0L)) {

            long offset = Math.max(clipStartMs, 0L);

            long clipEndMs = playbackRequest.mediaInfo.clipEndMs;
            // Long.MIN_VALUE marks an open end; it is the only negative end value the check below
            // accepts.
            if (clipEndMs <= 0L || clipEndMs >= Integer.MAX_VALUE) clipEndMs = Long.MIN_VALUE;

            if (playbackRequest.mediaInfo.live) {
                x_2 itemBuilder = mediaItem.a();
                y_2 clipBuilder = new y_2();
                long startUs = v1.e0_2.P(offset);
                b6.f_2.z(startUs >= 0L);
                clipBuilder.a = startUs;
                long endUs = v1.e0_2.P(clipEndMs);
                b6.f_2.z(endUs == Long.MIN_VALUE || endUs >= 0L);
                clipBuilder.b = endUs;
                z_2 clipping = new z_2(clipBuilder);
                y_2 clippingCopy = new y_2(0);
                clippingCopy.a = clipping.b;
                clippingCopy.b = clipping.d;
                clippingCopy.c = clipping.e;
                clippingCopy.d = clipping.f;
                clippingCopy.e = clipping.g;
                itemBuilder.d = clippingCopy;
                mediaItem = itemBuilder.a();
            }
        }

        player.e(playbackRequest.speed);

        player.j(playbackRequest.mediaInfo.autoPlay);
        player.H(mediaItem);
        player.b();

        String tech = null;
        try {
            if (playbackRequest.json == null) throw new JSONException("null not allowed");
            final JSONObject obj = new JSONObject(playbackRequest.json);
            JSONArray techArray = obj.getJSONArray("tech");
            final String[] techElements = new String[techArray.length()];
            for (int i = 0; i < techArray.length(); i++) techElements[i] = techArray.getString(i);

            tech = techElements[0];
        } catch (Exception e) {
            // without a tech list the position is restored only for the cases below
        }

        // Position is restored only when muted, when the first tech entry is "h6"
        // (case-insensitive), or when settings.a() holds. Otherwise the method ends here.
        if (!playbackRequest.muted && !"h6".equalsIgnoreCase(tech)) {
            if (playbackRequest.settings == null || !playbackRequest.settings.a()) return;
        }
        restorePosition(new TimeRange());
    }

    public final void prepareSession() {
        if (playbackRequest == null) return;

        // trackParameters must be taken from the player first, because setupPlayer and selectTrack
        // build on it. This requires a non-null player.
        trackParameters = player.w0();

        // Non-live requests are set up before the listener is attached. Live requests skip setup
        // and initialize immediately afterwards.
        if (!playbackRequest.isLive) {
            player.z0();
            player.I();
            setupPlayer();
        }

        player.B(playerListener);

        // state 3: the player is ready
        if (player.a() == 3) {
            applyVideoSize(player.X());
            player.k0(surfaceView);
        }

        if (playbackRequest.isLive) initialize(false);
    }

    /**
     * Picks the start position under lock, from the request, the saved resume entry or a DVR
     * window, then seeks and reports where it came from. If normalizing encodedMediaId fails,
     * mediaId keeps whatever value it already held.
     */
    public final void restorePosition(TimeRange dvrRange) {
        synchronized (lock) {
            if (playbackRequest == null) return;

            try {
                MediaItem item = playbackRequest.mediaInfo;
                String encodedMediaId = item.encodedMediaId;
                mediaId = encodedMediaId == null
                        ? item.licenseUrl
                        : Constants.normalize(encodedMediaId);
            } catch (UnsupportedEncodingException | JSONException e) {
                Log.getStackTraceString(e);
                char[] key = Constants.key;
            }

            Pair pair = resumeStore.getResumeEntry(mediaId);
            int resumeSource = 2;
            int resumeFromSaved = 0;
            int position;

            if (pair != null) {
                int fallbackSource = 0;
                // fallbackSource tracks how far parsing got. A bad cast or a non-numeric position
                // leaves 4, a failure after parsing leaves 3, and either way position becomes -1.
                // The initial 0 is always overwritten before anything can throw.
                try {
                    fallbackSource = 4;
                    String pos = (String) pair.first;
                    Date savedAt = (Date) pair.second;
                    position = Integer.parseInt(pos);
                    fallbackSource = 3;

                    if (dvrRange.valid) {
                        long start = dvrRange.startMs, end = dvrRange.endMs;
                        long age = System.currentTimeMillis() - savedAt.getTime();

                        // A saved position is dropped for the window start only when the window
                        // end is non-zero and smaller than the entry's age. For example, an end of
                        // 3600000 and an entry saved two hours ago (age 7200000) resumes at
                        // startMs.
                        if (end != 0 && end < age) {
                            position = (int) start;
                        } else {
                            resumeSource = 3;
                        }
                    } else {
                        resumeSource = 3;
                    }
                } catch (Exception e) {
                    resumeSource = fallbackSource;
                    position = -1;
                }
            } else {
                if (dvrRange.valid) {
                    position = (int) dvrRange.startMs;
                } else {
                    resumeSource = 4;
                    position = 0;
                }

                // With no stored entry, a row is created at once holding the DVR start or 0. A
                // database failure is only logged and the restore continues.
                ContentValues values = new ContentValues();
                values.put("mediaId", mediaId);
                values.put("position", String.valueOf(position));
                values.put("last_played_at",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                try {
                    resumeStore.insert("auto_resume", values);
                } catch (SQLiteException e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }
            }

            PlaybackRequest request = playbackRequest;
            MediaItem item = request.mediaInfo;
            long timeMs = item.startPositionMs;
            // For non-live items, a start outside [clipStartMs, clipEndMs] becomes clipStartMs.
            // With a non-negative clip start this also replaces a negative start, so the
            // saved-position branch below is reached only while timeMs stays negative.
            if (!item.live) {
                if (timeMs < item.clipStartMs || timeMs > item.clipEndMs)
                    timeMs = item.clipStartMs;
            } else {
                long clipStart = item.clipStartMs;
                if (clipStart > 0L) {
                    long clipEnd = item.clipEndMs;
                    if (clipEnd > 0L && clipEnd > clipStart) {
                        // Rebases a live saved position into the clip. For a clip of
                        // 60000..120000, saved 90000 becomes 30000, and saved 150000 becomes 0.
                        long saved = position;
                        if (saved >= clipStart && saved <= clipEnd) {
                            position = (int) (saved - clipStart);
                        } else {
                            position = 0;
                        }
                    }
                }
            }

            // request.version is used as an explicit start position, with negative values treated
            // as 0.
            int startPosition = Math.max(request.version, 0);

            int resumeEnabled;
            if (!playbackRequest.mediaInfo.hasText) {
                ConfigHolder config = getMediaTrack().config;
                FeatureFlags flags = config.flags;
                // A null autoResume counts as off. Items with hasText always allow resume.
                resumeEnabled = Boolean.TRUE.equals(flags.autoResume) ? 1 : 0;
            } else {
                resumeEnabled = 1;
            }

            // Priority order: explicit positive start, then a non-negative item start, then 0 when
            // resume is off, then the saved position.
            if (startPosition > 0) {
                resumeSource = playbackRequest.version == 0 ? 1 : 4;
                timeMs = startPosition;
            } else if (timeMs >= 0L) {
                resumeSource = 1;
            } else if (resumeEnabled == 0) {
                timeMs = 0L;
            } else {
                resumeFromSaved = 1;
                timeMs = position;
            }

            char[] key = Constants.key;
            // Compares against lastKnownPosition. For example, last 40000 with target 30000
            // differs by 10000 and seeks to 30000, while last 32000 differs by 2000 and takes
            // d(0). When muted, the target is always used.
            if (!playbackRequest.muted && lastKnownPosition - timeMs <= 5000L)
                player.d(0L);
            else
                player.d(timeMs);

            if (resumeEnabled != 0 && resumeFromSaved != 0)
                player.j(playbackRequest.autoplay);
            else
                player.j(playbackRequest.autoplay);

            // Source 4 and a zero target send no state. analytics is dereferenced here without a
            // null check.
            if (resumeSource != 4 && timeMs != 0L) {
                analytics.sendState(StatusMapper.map(resumeSource));
            }
        }
    }


    /**
     * Runs once per session until stop clears initRequested. The Boolean becomes case 101's
     * newSession flag. Removing before posting keeps at most one pending initRunnable.
     */
    public final void initialize(boolean t) {
        if (!initRequested) {
            initRequested = true;
            handler.obtainMessage(101, t).sendToTarget();
            handler.removeCallbacks(initRunnable);
            handler.post(initRunnable);
        }
    }
}
