/*
 * Adapts a media3 Player to the app's Player interface, with playback events reported to
 * registered PlayerCallbacks and to analytics. A main-looper Handler, with this class as its
 * callback, runs most work as numbered messages: message 2 runs prepareSession, initialize posts
 * 101 to announce loading, and errors go through 108, which becomes fatal message 1 before loading
 * and reportable message 103 after. prepareSession copies the player's track selection parameters,
 * and setupPlayer builds on that copy to set caption language and bitrate limits, builds the media
 * item and prepares it. It may then call restorePosition, which picks a start position from the
 * request, the clip bounds and the resume store. A worker HandlerThread receives position reports
 * from seekTo. stop ends a session and resets its fields, while releaseResources drops references
 * and shuts down both handlers.
 */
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import app.player.callbacks.CalvaRixView;
import app.player.callbacks.MediaImage;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerInfo;
import app.bridge2.ErrorMessage;
import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.analytics.Reports;
import app.analytics.ViewController;
import app.player2.DrmLevel;
import app.player2.LocaleStore;
import captions.CaptionSearchCallback;
import errors.ErrorDetail;
import model.InitError;
import model.MediaInfo2;
import model.MediaTrack2;
import model.PlayerOptions;
import model.SubtitleTrack;
import model.TrackInfo;
import model.Watermark;
import offline.download.OfflineDatabase;
import app.ralronia.AppBootstrap;
import app.support.Constants;

import app.dispatch.SwitchRunnable;
import app.media.ReportRunnable;

import com.google.common.collect.ImmutableList;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the request handling, offline preparation, media item and error mapping.
 * Everything else, including the Handler.Callback used by the main-looper handler, lives here.
 */
public abstract class BasePlayer implements Handler.Callback, Player {

    /**
     * Many methods check this for null and fall back to defaults, but getRepeatMode, isPaused,
     * getInfo, release, setupPlayer and restorePosition dereference it directly, so they need a
     * player.
     */
    public final androidx.media3.common.Player player;
    /**
     * Held for the whole body of restorePosition, so two resume calculations never interleave.
     */
    public final Object lock = new Object();
    public final OfflineDatabase resumeStore;
    /**
     * Holds SubtitleTrack entries, as the casts in requestCaption and setupPlayer require. It is
     * cleared by both stop and releaseResources.
     */
    public final ArrayList captionTracks;
    /**
     * A copy-on-write set lets handleMessage iterate while callbacks are added or removed. A
     * listener added twice is stored once.
     */
    public final CopyOnWriteArraySet<PlayerCallback> callbacks;
    public final ViewController analytics;
    /**
     * Started in the constructor and quit in releaseResources. seekTo posts position reports to it
     * through workerHandler.
     */
    public final HandlerThread workerThread;
    public WeakReference outputRef;
    /**
     * applyVideoSize casts what this reference holds to CalvaRixView, so it must be set to a
     * reference, possibly cleared, before a video size arrives.
     */
    public WeakReference aspectRatioRef;
    public WeakReference hostRef;
    public Handler workerHandler;
    public Handler handler;
    /**
     * Null until prepareSession copies the player's parameters. Each change is rebuilt with
     * buildUpon and pushed back with setTrackSelectionParameters, so this field always mirrors the
     * last parameters handed to the player.
     */
    public TrackSelectionParameters trackParameters;
    public boolean resumeDone = false;
    public String description;
    /**
     * Resume key that restorePosition fills in. seekTo saves positions only while it is non-empty,
     * and stop clears it.
     */
    public String mediaId;
    public Context context;
    public SurfaceView surfaceView;
    public boolean autoPlay = true;
    /**
     * setupPlayer sets this to the request's tracks, or to null for offline requests. Open-URL
     * requests leave it untouched.
     */
    public TrackInfo[] cachedTracks;
    public MediaTrack2 mediaTrack;
    /**
     * Passed to createMediaItem on every setupPlayer call.
     */
    public DrmLevel drmLevel = DrmLevel.L1;

    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public volatile int state = 1;
    /**
     * loaded becomes true on message 101 or on the first fatal message 1, and it decides how
     * message 108 is routed. stopped is set by stop and makes messages 1, 2, 101, 103 and 106 do
     * nothing.
     */
    public volatile boolean loaded = false, stopped = false;
    /**
     * Like stopped, this blocks message 2 from preparing a session.
     */
    public boolean suspended = false;
    /**
     * restorePosition uses this for its near-end check, and setupPlayer uses it for the clipping
     * condition. stop resets it to 0.
     */
    public int durationMs;
    /**
     * Exposed only through getProperty under "totalPlayed" and "totalCovered". stop resets both to
     * 0.
     */
    public long totalPlayedMs = 0, totalCoveredMs = 0;
    /**
     * Remembers the last caption visibility sent to analytics, so repeated non-OFF selections in
     * setTracks send "captionVisibilityTrue" only once.
     */
    public boolean captionVisible = false;
    /**
     * Guards initialize so that message 101 and the ticker start happen once, until stop clears
     * it.
     */
    public volatile boolean initRequested = false;
    public MediaInfo2 videoState;
    public PlaybackRequest playbackRequest;
    public SecurityMonitor securityMonitor;
    public String title;
    /**
     * Both receivers are registered with the local broadcast manager in the constructor and
     * unregistered in stop. They differ only in the integer passed here.
     */
    public final PlayerEventReceiver errorReceiver = new PlayerEventReceiver(this, 1);
    public final PlayerEventReceiver sessionReceiver = new PlayerEventReceiver(this, 0);
    public ProgressTicker progressTicker;
    /**
     * The ticker and listener are created first, so stop and prepareSession always find them. The
     * worker thread is started before getLooper is called, because HandlerThread.getLooper returns
     * null for a thread that is not alive.
     */
    public BasePlayer(Context context, androidx.media3.common.Player player, SurfaceView surfaceView, ViewController analytics) {
        this.progressTicker = new ProgressTicker(this);
        this.playerListener = new PlayerListener(this);
        this.context = context;
        this.surfaceView = surfaceView;
        this.player = player;
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.workerThread = new HandlerThread("MediaExo");
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
        this.callbacks = new CopyOnWriteArraySet<>();
        this.captionTracks = new ArrayList<>();
        this.analytics = analytics;
        this.resumeStore = OfflineDatabase.getInstance(context);

        // The error receiver listens for one action. The session receiver registered below listens
        // for three.
        IntentFilter errorFilter = new IntentFilter("action_vdo_playback_exception");
        LocalBroadcastManager.getInstance(context).registerReceiver(errorReceiver, errorFilter);

        IntentFilter sessionFilter = new IntentFilter();
        sessionFilter.addAction("action_vdo_tc_tp");
        sessionFilter.addAction("server_resume_setting_action");
        sessionFilter.addAction("enf_blocked_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, sessionFilter);
    }

    /**
     * Rebuilds the error with the same code, message and detail fields. The only change is a new
     * ErrorDetail made with the extra true argument, which is then reported. Any exception during
     * the copy or the report is swallowed.
     */
    public static void reportHandledError(BasePlayer basePlayer, PlaybackError error) {
        try {
            ErrorDetail details = error.details;
            String tag = details.tag;
            int type = details.type;
            String info = details.info;
            String trace = details.trace;
            ErrorDetail handledDetails = new ErrorDetail(type, tag, info, trace, true);
            PlaybackError handledError = new PlaybackError(error.code, error.message, handledDetails);
            ViewController analytics = basePlayer.analytics;
            if (analytics != null) {
                Reports.reportError(analytics, Constants.getSourceName(basePlayer.context), handledError);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
        }
    }

    /**
     * Walks the whole cause chain. For example, a RuntimeException wrapping an
     * IllegalStateException whose message contains "setSurface" returns true, while a matching
     * message on any other exception type does not count.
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
            // Zero or negative speed passes PlaybackParameters.DEFAULT instead of a new value.
            player.setPlaybackParameters(speed > 0.0f ? new PlaybackParameters(speed, 1.0f) : PlaybackParameters.DEFAULT);
        }
    }

    @Override
    public final void seekTo(long position) {
        try {
            if (analytics != null) {
                // The cast binds to position before the division, so a seek to 90500 ms reports a
                // target of 90 seconds.
                int posSec = (int) position / 1000;
                JSONObject json = new JSONObject();
                json.put("target", posSec);
                analytics.sendEvent("seekStart", json.toString());
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
        }
        // The seek happens even when the analytics report above failed, because that block
        // swallows its exceptions.
        if (player != null) {
            player.seekTo(position);

            // The position is handed to the worker thread, which saves it under the resume key,
            // only when a resume key exists.
            if (!Constants.isEmpty(mediaId)) {
                final long p = player.getCurrentPosition();
                workerHandler.post(new ReportRunnable(this, p, 1));
            }
        }
    }

    @Override
    public final boolean hasMultipleVideoTracks() {
        return hasMultipleVideoTracksNow();
    }

    @Override
    public final void removeCallback(PlayerCallback listener) {
        if (listener != null)
            callbacks.remove(listener);
    }

    @Override
    public final long getPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    @Override
    public final boolean getPlayWhenReady() {
        // With no player, the answer falls back to the pending request's autoPlay, or to false
        // when there is no request.
        return player != null ? player.getPlayWhenReady() : playbackRequest != null && playbackRequest.mediaInfo.autoPlay;
    }

    @Override
    public final long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0L;
    }

    @Override
    public final boolean isCompleted() {
        return true;
    }

    @Override
    public final int getState() {
        // Maps media3 buffering, ready and ended to 2, 3 and 4. STATE_IDLE, and a missing player,
        // give 1.
        if (player != null) {
            int state = player.getPlaybackState();
            switch (state) {
                case androidx.media3.common.Player.STATE_BUFFERING:
                    return 2;
                case androidx.media3.common.Player.STATE_READY:
                    return 3;
                case androidx.media3.common.Player.STATE_ENDED:
                    return 4;
            }
        }

        return 1;
    }

    @Override
    public final int getRepeatMode() {
        return player.getRepeatMode();
    }

    @Override
    public final boolean isPaused() {
        return player.isLoading();
    }

    @Override
    public final float getSpeed() {
        return player != null ? player.getPlaybackParameters().speed : 1.0f;
    }

    @Override
    public final PlayerInfo getInfo() {
        return new PlayerInfo(player.getCurrentTimeline());
    }

    @Override
    public final Object getProperty(String name) {
        // Any other name returns null. A null name throws, because a switch on a null String
        // throws NullPointerException.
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
        return videoState;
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
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) return;

        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public final long getDuration() {
        return player != null ? player.getDuration() : 0L;
    }

    @Override
    public final void setTracks(TrackInfo[] tracks) {
        // Only the first text track in the array drives caption analytics. OFF reports hidden, and
        // any other caption reports shown only if it was hidden. captionVisible changes only when
        // analytics is present.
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

        // Each track is applied on its own, so a NullPointerException from one does not stop the
        // tracks after it.
        for (TrackInfo t : tracks) {
            try {
                selectTrack(t);
            } catch (NullPointerException e) {
                Log.getStackTraceString(e);
                char[] key = Constants.key;
            }
        }
    }

    /**
     * Error 1202 goes through message 103, so it is reported without ending the load. The pause is
     * posted behind it on the same handler, so callbacks see onError before playback pauses.
     */
    public final void reportAdbError() {
        PlaybackError err = new PlaybackError(1202, ErrorMessages.getMessage(1202),
                new ErrorDetail(-1, "adb", null, null));
        handler.obtainMessage(103, err).sendToTarget();
        handler.post(() -> setPlayWhenReady(false));
    }

    @Override
    public final void prepare() {
        if (player != null) {
            // Starts playback right away, whatever autoPlay the request carried.
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void release() {
        player.release();
    }

    @Override
    public final TrackInfo[] getTrackArray() {
        return collectTracks();
    }

    @Override
    public final void requestCaption(final String lang, CaptionSearchCallback callback) {
        // The caption list keeps the order of collectTracks, and its index is reused as the
        // position in captionTracks.
        TrackInfo[] allTracks = collectTracks();
        Log.i("MediaExo", allTracks.length + " tracks available");
        ArrayList<TrackInfo> captionList = new ArrayList<>();
        for (TrackInfo t : allTracks) if (t.type == 3) captionList.add(t);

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
            // Finds the selected caption by equals. For example, with listed captions en, fr and
            // de and fr selected, selectedIdx is 1, and captionTracks.get(1) supplies the URL that
            // SwitchRunnable loads on a new thread. No selected caption gives showError(3).
            for (int idx = 0; idx < captionList.size(); idx++)
                if (captionList.get(idx).equals(selected)) {
                    selectedIdx = idx;
                    break;
                }
        }

        // A match past the end of captionTracks calls neither branch, so the callback gets no
        // answer. The lookup assumes captionTracks is in the same order as the caption tracks.
        if (selectedIdx >= 0) {
            if (selectedIdx < captionTracks.size()) {
                String trackUrl = ((SubtitleTrack) captionTracks.get(selectedIdx)).url;
                new Thread(new SwitchRunnable(this, trackUrl, callback, lang, 16)).start();
            }
        }
        else callback.showError(3);
    }

    @Override
    public void stop() {
        // Set first, so that any message already queued for 1, 2, 101, 103 or 106 becomes a no-op
        // when it is delivered.
        stopped = true;

        // Only an ExoPlayer is paused here. Other Player implementations keep their playWhenReady.
        if (player != null && player instanceof ExoPlayer)
            setPlayWhenReady(false);

        // The ticker is removed and the security monitor loses its player and its pending run, so
        // neither keeps touching the player after stop.
        handler.removeCallbacks(progressTicker);
        if (securityMonitor != null) {
            securityMonitor.player = null;
            securityMonitor.handler.removeCallbacks(securityMonitor);
        }
        if (player != null) player.removeListener(playerListener);

        // Unregistered here but registered only in the constructor, so a player that is stopped
        // and then started again no longer receives these broadcasts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);

        // Clearing the request makes later callbacks skip their notifications, because
        // handleMessage checks playbackRequest before each one.
        playbackRequest = null;

        mediaId = title = description = null;
        durationMs = 0;
        videoState = null;
        captionTracks.clear();

        totalPlayedMs = totalCoveredMs = 0;
        // Resetting initRequested lets the next session's initialize post message 101 and start
        // the ticker again.
        initRequested = loaded = false;
    }

    public void releaseResources() {
        // Runs after stop in normal teardown. It drops every reference that could keep the context
        // or views alive.
        context = null;
        callbacks.clear();
        captionTracks.clear();

        outputRef = null;
        surfaceView = null;
        aspectRatioRef = null;
        hostRef = null;

        playerListener = null;

        // Pending messages and runnables are discarded before the handler reference is nulled.
        // Methods that post to handler or workerHandler, such as initialize, reportAdbError or
        // seekTo, must not run afterwards.
        handler.removeCallbacksAndMessages(null);
        progressTicker = null;
        handler = null;

        workerHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due finish, then stops the looper, so a
        // position report posted just before still runs.
        workerThread.quitSafely();
        workerHandler = null;

    }

    /** Plays the request: it becomes the current one and the player type loads it. */
    public final void startPlayback(PlaybackRequest request) {
        playbackRequest = request;
        onRequest(request);
    }

    /**
     * Called from setupPlayer before track selection whenever the request's settings are offline
     * and the request is not an open URL.
     */
    public abstract void prepareOffline();

    /**
     * Called by startPlayback right after the request is stored, so playbackRequest is already set
     * when this runs.
     */
    public abstract void onRequest(PlaybackRequest request);

    /**
     * setupPlayer calls this with a session-derived user agent and drmLevel, then adds metadata
     * and clipping to the item it returns.
     */
    public abstract androidx.media3.common.MediaItem createMediaItem(String userAgent, DrmLevel drmLevel);

    /**
     * Takes a player exception and returns the PlaybackError form that the error messages carry.
     */
    public abstract PlaybackError buildError(ExoPlaybackException wrapper);

    @Override
    public final boolean handleMessage(Message msg) {
        // Numbers 1 and 103 are fatal and non-fatal errors, 2 prepares the session and 101 marks
        // loading done. Numbers 104 to 107 and 109 relay track, state, end, speed and ready
        // events, and 108 routes errors.
        switch (msg.what) {
            case 1: {
                if (stopped) return true;

                if (!loaded) {
                    // Set before reporting, so only the first fatal error reaches onLoadError.
                    // This also makes any later message 108 go to 103.
                    loaded = true;

                    final PlaybackError error = (PlaybackError) msg.obj;
                    try {
                        if (analytics != null)
                            Reports.reportFatalError(analytics, "MediaExo", Constants.getSourceName(context), error);
                    } catch (JSONException | NullPointerException e) {
                        Log.getStackTraceString(e);
                        char[] key = Constants.key;
                    }

                    // playbackRequest is checked for each callback, so nothing is sent once stop
                    // has cleared the request.
                    for (PlayerCallback cb : callbacks) {
                        if (playbackRequest != null)
                            cb.onLoadError(playbackRequest.mediaInfo, new InitError(error.message, error.code, error.details.type));
                    }
                }

                return true;
            }

            case 2: {
                if (!stopped && !suspended) {
                    try {
                        prepareSession();
                    } catch (Exception | NoClassDefFoundError e) {
                        // Catching NoClassDefFoundError as well means a class missing at run time
                        // during setup is reported as 6101 instead of crashing the main thread.
                        String stackTrace = Log.getStackTraceString(e);
                        char[] key = Constants.key;
                        ErrorDetail details = new ErrorDetail(-1, "startFail", null, stackTrace);
                        int code;
                        // An UnsupportedDrmException with reason 1 maps to 1251, any other one to 6151, and
                        // everything else maps to 6101. All of them go through code 1, so they
                        // count as fatal.
                        if (e instanceof UnsupportedDrmException) {
                            code = ((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? 1251 : 6151;
                        } else {
                            code = 6101;
                        }
                        // The error is queued as message 1 instead of being handled inline, so it
                        // runs after messages already pending and still respects a stop issued in
                        // between.
                        handler.obtainMessage(1, new PlaybackError(code, ErrorMessages.getMessage(code), details)).sendToTarget();
                    }
                    return true;
                }
                char[] key = Constants.key;
                return true;
            }

            case 101: {
                if (stopped) return true;

                // Set before the callbacks run, so any error arriving later through 108 is
                // reported as non-fatal 103.
                loaded = true;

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
                        cb.onLoaded(playbackRequest.mediaInfo);
                }

                // The bitrate scan runs only when newSession is false, for example when
                // prepareSession calls initialize(false) for offline-only requests.
                if (!newSession) {
                    ArrayList unsupportedTracks = new ArrayList();

                    if (player != null) {
                        ArrayList supported = new ArrayList();
                        HashSet<Integer> bitrates = new HashSet<>();
                        Iterator<Tracks.Group> groupIterator = player.getCurrentTracks().getGroups().iterator();
                        int maxBitrate = 0;
                        // groupIndex counts every group, including audio and text, so the indices
                        // in these TrackInfo values match those produced by collectTracks.
                        int groupIndex = 0;
                        while (groupIterator.hasNext()) {
                            Tracks.Group group = groupIterator.next();
                            TrackGroup trackGroup = group.getMediaTrackGroup();
                            int type = trackGroup.type;

                            if (type == C.TRACK_TYPE_VIDEO) {
                                for (int j = 0; j < trackGroup.length; j++) {
                                    // isTrackSupported is asked with exceeded capabilities
                                    // allowed, so tracks the renderer rates as beyond the device's
                                    // limits still qualify here. The device format check below
                                    // filters them further.
                                    if (group.isTrackSupported(j, true)) {
                                        Format format = trackGroup.getFormat(j);

                                        if (format.bitrate > 0) {
                                            final TrackInfo info = Constants.createTrackInfo(groupIndex, trackGroup.id, j, type, format);
                                            bitrates.add(format.bitrate);

                                            if (!Constants.isFormatSupported(context, format)) {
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

                        // The highest supported bitrate becomes the maximum video bitrate. For
                        // example, supported 800000 and 2400000 plus an unsupported 5000000 passes
                        // 2400000. Nothing is set when no supported track qualified.
                        if (maxBitrate != 0)
                            player.setTrackSelectionParameters(trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(maxBitrate).build());

                        TrackInfo[] supportedTracks = (TrackInfo[]) supported.toArray(new TrackInfo[0]);
                        TrackInfo[] unsupportedTracksArray = (TrackInfo[]) unsupportedTracks.toArray(new TrackInfo[0]);

                        if (analytics != null) {
                            try {
                                // Each track is sent as one JSON event marked "yes" or "no". An
                                // exception part way stops the remaining reports but not the
                                // broadcast.
                                for (TrackInfo supportedTrack : supportedTracks) reportTrackSupport(supportedTrack, "yes");
                                for (TrackInfo unsupportedTrack : unsupportedTracksArray) reportTrackSupport(unsupportedTrack, "no");
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                                char[] key = Constants.key;
                            }
                        }

                        Intent intent = new Intent("action_playback_data");
                        // The broadcast set holds every positive bitrate seen, supported or not,
                        // with duplicates collapsed.
                        intent.putExtra("available_bitrate_set", bitrates);
                        // Sent only inside the app through the local broadcast manager.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

                // playbackRequest is dereferenced here unconditionally, so it must still be set
                // when 101 arrives. The label slot carries the item's Base64 annotations.
                String annotationData = playbackRequest.label;
                if (annotationData != null) {
                    try {
                        applyAnnotations(annotationData);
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
                        Reports.reportError(analytics, Constants.getSourceName(context), error);
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }

                // Looks up a localized message by the numeric code. For example, if the map has an
                // entry for 1202, that entry's text replaces error.message, and any other code
                // keeps its own message.
                HashMap localizedErrors = LocaleStore.getInstance(context).errorCodeMap;
                String message = localizedErrors.containsKey(error.code) ? ((ErrorMessage) localizedErrors.get(error.code)).message : error.message;

                for (PlayerCallback cb : callbacks) {
                    if (playbackRequest != null)
                        cb.onError(playbackRequest.mediaInfo, new InitError(message, error.code, error.details.type));
                }

                return true;
            }

            case 104:
                try {
                    Pair p = (Pair) msg.obj;
                    // obj must be a Pair of two TrackInfo arrays. A wrong type is caught when it
                    // is cast, before any callback is called.
                    TrackInfo[] tracks = (TrackInfo[]) p.first;
                    TrackInfo[] selectedTracks = (TrackInfo[]) p.second;
                    for (PlayerCallback cb : callbacks) cb.onTracksChanged(tracks, selectedTracks);
                } catch (ClassCastException e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }
                return true;

            case 105: {
                // arg1 carries the boolean as nonzero and arg2 the state. This message is
                // delivered even after stop.
                boolean flag = msg.arg1 != 0;
                int value = msg.arg2;
                for (PlayerCallback cb : callbacks) {
                    cb.onPlayerStateChanged(value, flag);
                }
                return true;
            }

            case 106:
                if (stopped) return true;

                for (PlayerCallback cb : callbacks) {
                    if (playbackRequest != null)
                        cb.onMediaEnded(playbackRequest.mediaInfo);
                }
                return true;

            case 107: {
                // obj must be a boxed Float, or the unboxing throws.
                float speed = (Float) msg.obj;
                for (PlayerCallback cb : callbacks) cb.onPlaybackSpeedChanged(speed);
                return true;
            }

            case 108: {
                char[] key = Constants.key;
                // before loading completes the error is fatal, afterwards it is reported only
                Message m = !loaded ? handler.obtainMessage(1, msg.obj) : handler.obtainMessage(103, msg.obj);
                // Re-sending means the error is handled on a later pass of the main loop, after
                // messages that were already queued.
                m.sendToTarget();
                return true;
            }

            case 109: {
                Pair p = (Pair) msg.obj;

                // Both halves of the Pair are cast, but callbacks receive only a bare onReady.
                PlayerInfo info = (PlayerInfo) p.first;
                ((Integer) p.second).intValue();

                for (PlayerCallback cb : callbacks) {
                    cb.onReady();
                }

                return true;
            }
        }

        // Unknown codes return false, so the Handler falls through to its own handleMessage, which
        // does nothing for a plain Handler.
        return false;
    }

    /**
     * Callers check analytics for null first, since this method does not. A JSONException is
     * swallowed and the event is dropped.
     */
    public final void reportTrackSupport(TrackInfo track, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", track.type);
            json.put("codec", track.codec);
            json.put("height", track.height);
            json.put("width", track.width);
            json.put("supported", value);
            analytics.sendJson(json.toString());
        } catch (JSONException e) {
            e.getMessage();
            char[] key = Constants.key;
        }
    }

    /**
     * Lists every group, not just the selected ones. Only tracks the renderer supports are kept,
     * text tracks need a language and video tracks need a positive bitrate, and audio and other
     * types pass as they are. With no player the result is an empty array.
     */
    public final TrackInfo[] collectTracks() {
        if (player == null) {
            return new TrackInfo[0];
        }

        ArrayList tracks = new ArrayList();
        int groupIndex = 0;
        // groupIndex counts every group, so the index given to createTrackInfo is the group's
        // position in getCurrentTracks.
        Iterator<Tracks.Group> groupIterator = player.getCurrentTracks().getGroups().iterator();
        while (groupIterator.hasNext()) {
            Tracks.Group group = groupIterator.next();
            TrackGroup trackGroup = group.getMediaTrackGroup();
            int type = trackGroup.type;

            for (int j = 0; j < trackGroup.length; j++) {
                if (group.isTrackSupported(j, true)) {
                    Format format = trackGroup.getFormat(j);

                    // Captions without a language and video without a positive bitrate are left
                    // out.
                    if (type == C.TRACK_TYPE_TEXT && format.language == null || type == C.TRACK_TYPE_VIDEO && format.bitrate <= 0)
                        continue;

                    final TrackInfo info = Constants.createTrackInfo(groupIndex, trackGroup.id, j, type, format);

                    // video tracks are listed only when the device can play them
                    if (type != C.TRACK_TYPE_VIDEO || Constants.isFormatSupported(context, format))
                        tracks.add(info);
                }
            }

            ++groupIndex;
        }

        return (TrackInfo[]) tracks.toArray(new TrackInfo[0]);
    }

    /**
     * Only selected groups are listed. Unlike collectTracks, video is not filtered by
     * device support.
     */
    public final TrackInfo[] collectSelectableTracks() {
        if (player == null) return new TrackInfo[0];

        ImmutableList<Tracks.Group> groups = player.getCurrentTracks().getGroups();

        // Each key is the group's position among all groups, so the TrackInfo group indices match
        // those from collectTracks even though unselected groups are skipped.
        Map<Integer, Tracks.Group> selectedGroups = new HashMap<>();

        Iterator<Tracks.Group> groupIterator = groups.iterator();
        int groupIndex = 0;
        while (groupIterator.hasNext()) {
            Tracks.Group group = groupIterator.next();
            if (group.isSelected()) {
                selectedGroups.put(groupIndex, group);
            }

            ++groupIndex;
        }

        ArrayList tracks = new ArrayList();

        // Output order follows HashMap iteration over these keys.
        Iterator entries = selectedGroups.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();

            TrackGroup trackGroup = ((Tracks.Group) entry.getValue()).getMediaTrackGroup();
            int type = trackGroup.type;
            String groupId = trackGroup.id;

            for (int i = 0; i < trackGroup.length; ++i) {
                if (((Tracks.Group) entry.getValue()).isTrackSelected(i)) {
                    Format format = trackGroup.getFormat(i);

                    if (type == C.TRACK_TYPE_TEXT && format.language == null || type == C.TRACK_TYPE_VIDEO && format.bitrate <= 0)
                        continue;

                    final TrackInfo info = Constants.createTrackInfo((int) entry.getKey(), groupId, i, type, format);
                    tracks.add(info);
                }
            }
        }

        return (TrackInfo[]) tracks.toArray(new TrackInfo[0]);
    }

    public final void selectTrack(TrackInfo t) {
        // Does nothing before prepareSession has copied the parameters.
        if (player == null || trackParameters == null) return;

        if (t == TrackInfo.OFF) {
            // OFF disables the whole text type. Selecting any caption later re-enables it through
            // setTrackTypeDisabled(track, false).
            trackParameters = trackParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build();
            player.setTrackSelectionParameters(trackParameters);
            return;
        }

        if (t == TrackInfo.AUTO) {
            // AUTO clears video overrides and both forced-bitrate flags, but keeps any maximum
            // video bitrate set earlier.
            trackParameters = trackParameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .setForceHighestSupportedBitrate(false)
                    .setForceLowestBitrate(false)
                    .build();
            player.setTrackSelectionParameters(trackParameters);
            return;
        }

        // the track id packs the group index above the lowest five bits
        int trackId = t.trackId;
        char[] key = Constants.key;
        // For example, trackId 101 decodes to group index 3 (101 >> 5) and track index 5 (101 &
        // 31). The masks allow at most 256 groups and 32 tracks per group.
        int groupIndex = (trackId >> 5) & 0xFF;
        int trackIndex = trackId & 0x1F;

        if (groupIndex < 0 || trackIndex < 0) {
            String.format(Locale.US, "bad index + [%d, %d]", groupIndex, trackIndex);
            return;
        }

        ImmutableList<Tracks.Group> groups = player.getCurrentTracks().getGroups();

        // TrackInfo types 1, 2 and 3 map to the media3 audio, video and text track types, and
        // anything else becomes -1, which is never overridden.
        int track = 1;
        int type = t.type;
        if (type == 2) track = 2;
        else if (type != 1) {
            if (type == 3) track = 3;
            else track = -1;
        }

        Tracks.Group matched = null;
        Iterator<Tracks.Group> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            Tracks.Group candidate = groupIterator.next();
            TrackGroup candidateGroup = candidate.getMediaTrackGroup();
            // The group is found by type and groupId, not by the decoded group index. Only the
            // decoded track index picks the track inside that group.
            if (candidateGroup.type == track && candidateGroup.id.equals(t.groupId)) {
                matched = candidate;
                break;
            }
        }

        if (matched == null) return;

        if (track != -1) {
            TrackGroup trackGroup = matched.getMediaTrackGroup();
            // Earlier overrides of the type are cleared before adding one, so at most one forced
            // track of each type is kept.
            trackParameters = trackParameters.buildUpon().clearOverridesOfType(track).setTrackTypeDisabled(track, false)
                    .addOverride(new TrackSelectionOverride(trackGroup, trackIndex)).build();
            player.setTrackSelectionParameters(trackParameters);

            if (track == C.TRACK_TYPE_VIDEO) {
                int selectedBitrate = trackGroup.getFormat(trackIndex).bitrate;
                AppBootstrap.getInstance();
                int maxBitrate = 0;
                TrackInfo[] tracks = collectTracks();
                for (TrackInfo trackInfo : tracks) {
                    if (trackInfo.type == 2 && maxBitrate < trackInfo.bitrate) maxBitrate = trackInfo.bitrate;
                }
                // The saved quality adds headroom. A selected 2400000 that is the highest listed
                // video bitrate saves 3400000, and a lower 800000 saves 850000. setupPlayer later
                // reads this value back as a maximum bitrate when rememberQuality is on.
                int offset = selectedBitrate == maxBitrate ? 1000000 : 50000;
                context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE).edit()
                        .putInt("quality", selectedBitrate + offset).apply();
            }
        }
    }

    public final boolean hasMultipleVideoTracksNow() {
        // False when there are no parameters, when a lowest or highest bitrate is forced, or when
        // playing offline. Otherwise true only for more than one selected video track.
        if (trackParameters == null || trackParameters.forceHighestSupportedBitrate || trackParameters.forceLowestBitrate)
            return false;

        if (playbackRequest != null && playbackRequest.settings != null && playbackRequest.settings.isOffline())
            return false;

        // Counts selected video tracks, not available ones, after the early exits above.
        TrackInfo[] selectedTracks = collectSelectableTracks();
        int videoTracks = 0;
        for (TrackInfo track : selectedTracks) if (track.type == 2) videoTracks++;

        return videoTracks > 1;
    }

    public final void applyAnnotations(String data) throws UnsupportedEncodingException, JSONException {
        // The decoded bytes are read as UTF-8 text. Malformed Base64 throws
        // IllegalArgumentException, which is not among the exceptions case 101 catches.
        String decoded = new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
        Watermark[] watermarks = Constants.parseAnnotations(decoded);
        // Nothing is posted for an empty annotation list. They are applied on the main handler.
        if (watermarks.length == 0) return;

        // The watermarks are applied later on the main handler as TaskDispatcher kind 1.
        handler.post(new TaskDispatcher(this, 1, watermarks));
    }

    public final void applyVideoSize(VideoSize size) {
        // The reference must be set even when its view is gone, because get is called before any
        // check.
        CalvaRixView view = (CalvaRixView) aspectRatioRef.get();

        if (size.equals(VideoSize.UNKNOWN)) return;
        int width = size.width;
        int height = size.height;
        // Unknown sizes, non-positive dimensions, a missing view and a locked aspect all leave the
        // view untouched.
        if (width <= 0 || height <= 0 || view == null) return;

        if (width > 0 && height > 0 && !view.aspectLocked) {
            float pixelRatio = size.pixelWidthHeightRatio;
            // The pixel aspect corrects the width. For example, 1440x1080 with a ratio of 1.333
            // gives about 1.778, the same as 1920x1080 with square pixels, and a non-positive
            // ratio counts as 1.
            float ratio = width * (!(pixelRatio > 0.0f) ? 1.0f : pixelRatio) / height;
            view.aspectRatio = ratio;
            int mode = view.resizeMode;
            AspectRatioFrameLayout2 surfaceFrame = view.surfaceFrame;
            if (surfaceFrame == null) return;
            AspectRatioFrameLayout2 contentFrame = view.contentFrame;
            if (contentFrame == null) return;
            AspectRatioFrameLayout2 subtitleFrame = view.subtitleFrame;
            if (subtitleFrame != null && ratio != 0.0f) {
                float subtitleRatio;
                // In mode 1 the content and surface frames take the video ratio, and the subtitle
                // frame takes its own stored ratio unless that ratio is 0.
                if (mode == 1) {
                    contentFrame.setAspectRatio(ratio);
                    surfaceFrame.setAspectRatio(view.aspectRatio);
                    subtitleRatio = view.subtitleAspectRatio;
                    if (subtitleRatio == 0.0f) return;
                } else {
                    // Mode 2 sets all three frames to -1. Other modes only store the ratio on the
                    // view.
                    if (mode != 2) return;
                    subtitleRatio = -1.0f;
                    contentFrame.setAspectRatio(-1.0f);
                    surfaceFrame.setAspectRatio(-1.0f);
                }
                subtitleFrame.setAspectRatio(subtitleRatio);
            }
        }
    }

    /**
     * Created in the constructor, attached in prepareSession, detached in stop and nulled in
     * releaseResources.
     */
    public PlayerListener playerListener;

    public final void setupPlayer() {
        // Needs trackParameters from prepareSession and a non-null mediaTrack, since
        // mediaTrack.isAudio is read on every path below.
        if (playbackRequest == null) return;

        if (!playbackRequest.isOpenUrl) {
            // Offline preparation runs before any track selection or media item is built.
            if (playbackRequest.settings.isOffline()) prepareOffline();
            cachedTracks = playbackRequest.settings.isOffline() ? null : playbackRequest.tracks;
        }

        // findSubtitle is worked out before the preference order below, where its label is the
        // last fallback.
        SubtitleTrack subtitle = Constants.findSubtitle(context, captionTracks);
        PlaybackRequest request = playbackRequest;
        String customCaption = request.mediaInfo.subtitle;

        AppBootstrap.getInstance();
        // A remembered caption label counts only if one of captionTracks has exactly that label.
        String defaultLabel = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE).getString("caption", null);
        boolean setDefault = false;
        Iterator labels = captionTracks.iterator();
        while (labels.hasNext()) {
            if (((SubtitleTrack) labels.next()).label.equals(defaultLabel)) {
                setDefault = true;
                break;
            }
        }

        // Caption preference order: a remembered label (only if captionTracks holds it and the flag is
        // on), then mediaInfo.subtitle, then the label from findSubtitle.
        if (!playbackRequest.isOpenUrl && Boolean.TRUE.equals(mediaTrack.config.options.conserveSelectedCaptionLanguage) && setDefault) {
            trackParameters = trackParameters.buildUpon().setPreferredTextLanguage(defaultLabel).build();
            player.setTrackSelectionParameters(trackParameters);
        } else if (!Constants.isEmpty(customCaption)) {
            trackParameters = trackParameters.buildUpon().setPreferredTextLanguage(customCaption).build();
            player.setTrackSelectionParameters(trackParameters);
        } else if (subtitle != null && !Constants.isEmpty(subtitle.label)) {
            trackParameters = trackParameters.buildUpon().setPreferredTextLanguage(subtitle.label).build();
            player.setTrackSelectionParameters(trackParameters);
        }

        if (!playbackRequest.isOpenUrl && !playbackRequest.settings.isOffline()) {

            // mediaInfo.bitrate and desiredBitrate are multiplied by 1000 before use. For example,
            // 1500 becomes a 1500000 maximum. The remembered quality is used unchanged, because
            // selectTrack stored it unscaled.
            int bitrateCap = playbackRequest.mediaInfo.bitrate;
            boolean bitrateCapped = false;

            // When rememberQuality is on, the request's own bitrate and desiredBitrate are never
            // consulted, even if no quality has been saved yet.
            if (Boolean.TRUE.equals(mediaTrack.config.options.rememberQuality)) {

                AppBootstrap.getInstance();
                int value = context.getSharedPreferences("com_ralronia_aegis_session", Context.MODE_PRIVATE).getInt("quality", 0);

                if (value > 0) {
                    trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(value).build();
                    player.setTrackSelectionParameters(trackParameters);
                    bitrateCapped = true;
                }

            } else if (bitrateCap > 0 && bitrateCap < Integer.MAX_VALUE) {
                trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(bitrateCap * 1000).build();
                player.setTrackSelectionParameters(trackParameters);
            } else {
                try {
                    if (playbackRequest.json == null) throw new JSONException("null not allowed");
                    JSONObject json = new JSONObject(playbackRequest.json);
                    // Missing or non-numeric values give 0 from optInt, which leaves the cap
                    // unset.
                    int desired = json.optInt("desiredBitrate");
                    char[] key = Constants.key;
                    if (desired > 0) {
                        trackParameters = trackParameters.buildUpon().setMaxVideoBitrate(desired * 1000).build();
                        player.setTrackSelectionParameters(trackParameters);
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    char[] key = Constants.key;
                }
            }

            // The forced bitrates are applied after any cap, on every non-open-URL, non-offline
            // start. Only a remembered quality feeds bitrateCapped.
            trackParameters = trackParameters.buildUpon()
                    .setForceLowestBitrate(playbackRequest.mediaInfo.offlineEnabled)
                    .setForceHighestSupportedBitrate(playbackRequest.mediaInfo.secure || bitrateCapped)
                    .build();

            // Pushed after the forced flags, so the player always receives the combined cap and
            // flags in one parameters object.
            player.setTrackSelectionParameters(trackParameters);
        }

        // The user agent is built per call and handed only to createMediaItem.
        String userAgent = Constants.getSessionName(context, "MediaExo");

        Handler mainHandler = new Handler(Looper.getMainLooper());

        androidx.media3.common.MediaItem mediaItem = createMediaItem(userAgent, drmLevel);

        // These extras travel with the media item's metadata. The "mediaId" key carries
        // mediaInfo.licenseUrl, and the request JSON rides under "metaData".
        final Bundle metadata = new Bundle();
        // isOffline is written only for requests that are not open URLs.
        if (!playbackRequest.isOpenUrl) metadata.putBoolean("isOffline", playbackRequest.settings.isOffline());
        metadata.putString("metaData", playbackRequest.json);
        metadata.putString("mediaId", playbackRequest.mediaInfo.licenseUrl);

        MediaItem initParams = playbackRequest.mediaInfo;
        // The request's MediaItem is written to a Parcel and encoded in Base64 with line breaks.
        // The parcel is recycled after marshall has copied its bytes.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(initParams, 0);
        byte[] marshalled = parcel.marshall();
        parcel.recycle();
        metadata.putString("vdoInitParams", Base64.encodeToString(marshalled, Base64.DEFAULT));
        metadata.putBoolean("isAudio", mediaTrack.isAudio);

        MediaMetadata mediaMetadata;

        try {
            // Title, description and artwork come from mediaInfo.image when it exists, and
            // otherwise from the JSON title, description and first poster URL. Artwork is null
            // when there are no posters.
            JsonConfig config = new JsonConfig(playbackRequest.json);

            Object json = config.data;
            MediaImage image = playbackRequest.mediaInfo.image;

            final String title = image != null ? image.title : ((JSONObject) json).optString("title");
            final String description = image != null ? image.caption : ((JSONObject) json).optString("description");

            Uri artworkUri = image != null
                    ? image.artwork
                    : config.getPosterUrls() != null && config.getPosterUrls().length >= 1
                            ? Uri.parse(config.getPosterUrls()[0])
                            : null;

            mediaMetadata = new MediaMetadata.Builder()
                    .setArtworkUri(artworkUri)
                    .setTitle(title)
                    .setDisplayTitle(title)
                    .setDescription(description)
                    .setExtras(metadata)
                    .build();
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            char[] key = Constants.key;
            // On a JSON failure the item keeps only what createMediaItem gave it, so the extras
            // bundle built above is dropped as well.
            mediaMetadata = null;
        }

        if (mediaMetadata != null) {
            mediaItem = mediaItem.buildUpon().setMediaMetadata(mediaMetadata).build();
        }

        MediaItem clipInfo = playbackRequest.mediaInfo;
        long clipStartMs = clipInfo.clipStartMs;
        // Clipping is considered only when clipStartMs is below durationMs and at least one
        // bound is positive. It is applied only to live items.
        if (clipStartMs < durationMs && (clipStartMs > 0L || clipInfo.clipEndMs > 0L)) {

            long offset = Math.max(clipStartMs, 0L);

            long clipEndMs = playbackRequest.mediaInfo.clipEndMs;
            // Long.MIN_VALUE is media3's end-of-source marker. For example, clipStart 10000 with
            // clipEnd 0 on a 60000 ms live item clips from 10000 to the end.
            if (clipEndMs <= 0L || clipEndMs >= Integer.MAX_VALUE) clipEndMs = Long.MIN_VALUE;

            if (playbackRequest.mediaInfo.live) {
                mediaItem = mediaItem.buildUpon().setClippingConfiguration(
                        new androidx.media3.common.MediaItem.ClippingConfiguration.Builder()
                                .setStartPositionMs(offset)
                                .setEndPositionMs(clipEndMs)
                                .build()).build();
            }
        }

        // Speed and playWhenReady are set before the media item, so preparation starts with the
        // request's values.
        player.setPlaybackSpeed(playbackRequest.speed);

        player.setPlayWhenReady(playbackRequest.mediaInfo.autoPlay);
        player.setMediaItem(mediaItem);
        player.prepare();

        String tech = null;
        try {
            if (playbackRequest.json == null) throw new JSONException("null not allowed");
            final JSONObject obj = new JSONObject(playbackRequest.json);
            // Only the first "tech" entry is kept. A missing, empty or non-string array leaves
            // tech null through the catch.
            JSONArray techArray = obj.getJSONArray("tech");
            final String[] techElements = new String[techArray.length()];
            for (int i = 0; i < techArray.length(); i++) techElements[i] = techArray.getString(i);

            tech = techElements[0];
        } catch (Exception e) {
            // without a tech list the position is restored only for the cases below
        }

        // Position is restored only for an open URL, when the first tech entry is "h6"
        // (case-insensitive), or when playing offline. Otherwise the method ends here.
        if (!playbackRequest.isOpenUrl && !"h6".equalsIgnoreCase(tech)) {
            if (playbackRequest.settings == null || !playbackRequest.settings.isOffline()) return;
        }
        // The DVR range is built with no arguments, so restorePosition takes the branches it uses
        // for a range that is not valid.
        restorePosition(new TimeRange());
    }

    public final void prepareSession() {
        if (playbackRequest == null) return;

        // Copied first, so every buildUpon in setupPlayer and selectTrack starts from the player's
        // current parameters.
        trackParameters = player.getTrackSelectionParameters();

        // Requests that are not offline-only are set up before the listener is attached.
        // Offline-only requests skip setup and initialize immediately afterwards.
        if (!playbackRequest.offlineOnly) {
            // The previous item is stopped and cleared before setupPlayer sets the new one.
            player.stop();
            player.clearMediaItems();
            setupPlayer();
        }

        // Attached only after setup, so listener events belong to the new item.
        player.addListener(playerListener);

        // If the player is already ready, the size and surface are applied now, since no later
        // ready transition may come to trigger them.
        if (player.getPlaybackState() == androidx.media3.common.Player.STATE_READY) {
            applyVideoSize(player.getVideoSize());
            player.setVideoSurfaceView(surfaceView);
        }

        // Offline-only requests skip setupPlayer and announce loading at once, with newSession
        // false, which starts the bitrate scan in message 101.
        if (playbackRequest.offlineOnly) initialize(false);
    }

    public final void restorePosition(TimeRange dvrRange) {
        synchronized (lock) {
            if (playbackRequest == null) return;

            try {
                // If resolving fails, mediaId keeps its previous value, which is null after stop.
                mediaId = OfflineMetaLoader.resolveMetaUrl(playbackRequest.mediaInfo);
            } catch (UnsupportedEncodingException | JSONException e) {
                Log.getStackTraceString(e);
                char[] key = Constants.key;
            }

            Pair pair = resumeStore.getResumeEntry(mediaId);
            // resumeSource is what sendState reports. It starts at 2, becomes 3 when a saved
            // position is kept, and becomes 4 when there is none or it is unreadable.
            // resumeFromSaved records that the saved position was chosen.
            int resumeSource = 2;
            int resumeFromSaved = 0;
            int position;

            if (pair != null) {
                int fallbackSource = 0;
                try {
                    // fallbackSource follows progress. A failure while casting or parsing gives
                    // source 4, and a failure after parsing gives 3. Both set position to -1.
                    fallbackSource = 4;
                    String pos = (String) pair.first;
                    Date savedAt = (Date) pair.second;
                    position = Integer.parseInt(pos);
                    fallbackSource = 3;

                    if (dvrRange.valid) {
                        long start = dvrRange.startMs, end = dvrRange.endMs;
                        long age = System.currentTimeMillis() - savedAt.getTime();

                        // A saved entry older than the valid window's end falls back to the window
                        // start. For example, an entry saved 600000 ms ago with end 300000
                        // restarts at startMs.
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
                // Without a saved entry, the start is the DVR start or 0, and a row with that
                // position and the current local time is inserted. An SQLiteException only skips
                // the insert.
                if (dvrRange.valid) {
                    position = (int) dvrRange.startMs;
                } else {
                    resumeSource = 4;
                    position = 0;
                }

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
            // For non-live items, a given start outside [clipStartMs, clipEndMs] becomes
            // clipStartMs. A negative start means none was given, and the saved-position branch
            // below is reached only while timeMs stays negative.
            if (!item.live) {
                if (timeMs >= 0L && (timeMs < item.clipStartMs || timeMs > item.clipEndMs))
                    timeMs = item.clipStartMs;
            } else {
                // For live clips, a saved position inside the clip becomes an offset from
                // clipStart. For example, clip 60000 to 120000 turns saved 90000 into 30000, and a
                // saved 150000 becomes 0.
                long clipStart = item.clipStartMs;
                if (clipStart > 0L) {
                    long clipEnd = item.clipEndMs;
                    if (clipEnd > 0L && clipEnd > clipStart) {
                        long saved = position;
                        if (saved >= clipStart && saved <= clipEnd) {
                            position = (int) (saved - clipStart);
                        } else {
                            position = 0;
                        }
                    }
                }
            }

            // request.startPosition is used as an explicit start position, with negative values
            // treated as 0.
            long startPosition = Math.max(request.startPosition, 0L);

            int resumeEnabled;
            // resumeEnabled decides, below, whether a saved position is used when no start was
            // given.
            if (!playbackRequest.mediaInfo.hasText) {
                PlayerOptions options = getCurrentTrack().config.options;
                // A null enableAutoResumeLocal counts as off. Items with hasText always allow
                // resume.
                resumeEnabled = Boolean.TRUE.equals(options.enableAutoResumeLocal) ? 1 : 0;
            } else {
                resumeEnabled = 1;
            }

            // Precedence: a positive request.startPosition wins, then a non-negative item start,
            // then 0 when resume is off, and finally the saved position.
            if (startPosition > 0) {
                // In this branch request.startPosition is positive, so the source is 4, and the
                // analytics state below is not sent.
                resumeSource = playbackRequest.startPosition == 0 ? 1 : 4;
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
            // Compares against durationMs. For example, a duration of 40000 with target 30000
            // differs by 10000 and seeks to 30000, while 32000 differs by 2000 and seeks to 0.
            // For an open URL, or while the duration is unknown (0), the target is always used.
            if (!playbackRequest.isOpenUrl && durationMs > 0 && durationMs - timeMs <= 5000L)
                player.seekTo(0L);
            else
                player.seekTo(timeMs);

            if (resumeEnabled != 0 && resumeFromSaved != 0)
                player.setPlayWhenReady(playbackRequest.autoPlay);
            else
                player.setPlayWhenReady(playbackRequest.autoPlay);

            // Source 4, a zero target and a player without analytics send no state.
            if (analytics != null && resumeSource != 4 && timeMs != 0L) {
                // Sent under lock, after the seek and playWhenReady, so the state matches the
                // position the player was given.
                analytics.sendState(resumeSource);
            }
        }
    }


    /**
     * Runs once per session until stop clears initRequested. The Boolean becomes case 101's
     * newSession flag. Removing before posting keeps at most one pending progressTicker.
     */
    public final void initialize(boolean newSession) {
        if (!initRequested) {
            initRequested = true;
            // The Boolean is boxed into the message and read back by case 101. Because the message
            // is queued, onLoaded runs on a later main-loop pass even when this is called on the
            // main thread.
            handler.obtainMessage(101, newSession).sendToTarget();
            handler.removeCallbacks(progressTicker);
            handler.post(progressTicker);
        }
    }
}
