/*
 * Implements the Player interface by forwarding nearly every call to the BasePlayer held by the
 * current PlaybackSession, and answers with fixed defaults while there is no session or no player.
 * A small state machine in transitionTo governs the lifecycle: state 2 binds a view and lets
 * loadItem build sessions, while states 3 and 4 release the session. attachSession installs a new
 * session, announces onLoading to registered callbacks on the main thread and starts the session's
 * metadata load. Most public calls are first counted through the usage tracker, and callbacks are
 * kept both here and on the live player.
 */
package app.player3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;

import app.albumart.ShutterView;
import app.bridge2.ErrorMessages;
import app.player.callbacks.MediaItem;
import app.player.callbacks.PlaybackItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerInfo;
import app.player.callbacks.CalvaRixView;
import app.support.Constants;
import captions.CaptionSearchCallback;
import firebase.messaging.dispatch.FirebaseTaskRunnable;
import model.InitError;
import model.MediaInfo2;
import model.MediaTrack2;
import model.TrackInfo;
import offline.download.OfflineDatabase;
import playerkit.PlayerConfig;
import app.ralronia.AppBootstrap;
import usage.UsageTracker;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerDelegate implements Player {
    public final UsageTracker logger;
    public final Context context;
    /**
     * Callbacks registered through addCallback. The copy-on-write set lets the loop posted by
     * attachSession iterate a snapshot even if callbacks are added or removed meanwhile, and a
     * callback added twice is stored once.
     */
    public final CopyOnWriteArraySet listeners;
    /**
     * Both handlers run on the main looper but are kept apart so that clearing one does not cancel
     * the other. uiHandler only carries the delayed idle hint, which loadItem and seekTo cancel,
     * while mainHandler carries the onLoading and init-error posts that the state-3 transition
     * clears.
     */
    public final Handler mainHandler;
    public final Handler uiHandler;
    public final WeakReference activityRef;
    public final WeakReference containerRef;
    public final WeakReference viewRef;
    public final ExoPlayer playerCore;
    public final Object eventDispatcher;
    public final MutableLiveData trackData = new MutableLiveData();

    public PlaybackSession session;
    public SurfaceLayout playerView;
    public String sourceUrl;
    public boolean playWhenReady;
    /**
     * Label of the first type-3 track last passed to setTracks, or "none" for TrackInfo.OFF; null
     * until then.
     */
    public String trackLabel = null;
    public TextView overlayView;
    public Long pendingSeek;
    /**
     * Lifecycle state checked by transitionTo. It starts at 1, only state 2 lets loadItem and
     * attachSession start loading, and state 4 can never be left.
     */
    public int state = 1;
    public PlaybackTracker tracker;

    public PlayerDelegate(Context context, ExoPlayer playerCore,
                          SurfaceLayout view, WeakReference activityRef,
                          WeakReference containerRef,
                          WeakReference viewRef, Object dispatcher) {
        this.context = context;
        this.playerCore = playerCore;
        this.activityRef = activityRef;
        this.containerRef = containerRef;
        this.viewRef = viewRef;
        this.eventDispatcher = dispatcher;
        this.logger = UsageTracker.getInstance(context);
        this.listeners = new CopyOnWriteArraySet();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Analytics, the resume position and the watch time follow the player from here.
        this.tracker = new PlaybackTracker(context, playerCore, OfflineDatabase.getInstance(context),
                new PlaybackStatsListener(true, null));
        playerCore.addListener(tracker);
        playerCore.addAnalyticsListener(tracker);
        // The SDK starts here: its crash capture is installed once, and in a playback mode that
        // continues in the background the player is published to the playback service.
        AppBootstrap.initCrashReporting(context);
        PlayerConfig.publish(context, playerCore, null);

        try {
            // Moves from the initial state 1 to 2 and binds the view. The pair carries no
            // PlaybackItem, so no session is created yet, and a failure is only logged so
            // construction still completes.
            transitionTo(2, Pair.create(view, null));
        } catch (Exception e) {
            Log.e("PDelegate", Log.getStackTraceString(e));
        }

        // While nothing is loaded, the hint appears after five seconds unless loadItem or seekTo
        // clears uiHandler first.
        if (playerCore.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE) {
            uiHandler.postDelayed(() -> showIdleHint(view), 5000L);
        }
    }

    /** Tells the user, over the player view, that no item has been loaded yet. */
    public final void showIdleHint(SurfaceLayout view) {
        // The overlay is created once and reused; the parent check keeps it from being added to
        // the view twice, which Android rejects with an exception.
        if (overlayView == null) {
            overlayView = new TextView(context);
            overlayView.setText("No video loaded");
        }
        if (overlayView.getParent() == null) view.addView(overlayView);
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void loadItem(MediaItem item) {

        PlaybackSession session = this.session;
        // Loading the item the current session already holds does nothing, with sameness decided
        // by MediaItem.equals.
        if (session == null || !session.mediaItem.equals(item)) {
            logger.recordCall();

            // Cancels the pending idle hint and drops any seek stored for an earlier item.
            uiHandler.removeCallbacksAndMessages(null);
            pendingSeek = null;

            // Prepares the view behind the shutter callback for the new item: subtitles are made
            // visible, its hideHandler's pending messages are cancelled and loadPending is set.
            ShutterCallback callback = playerView != null ? playerView.shutterCallback : null;
            if (callback != null) {
                CalvaRixView view = (CalvaRixView) callback.target;
                view.subtitleView.setVisibility(View.VISIBLE);
                view.mediaItem = item;
                view.hideHandler.removeCallbacksAndMessages(null);
                view.loadPending = true;
            }

            if (this.overlayView != null && playerView != null) {
                this.overlayView.setVisibility(View.GONE);
                playerView.removeView(this.overlayView);
            }

            // A session is only built while bound to a view in state 2; in other states only the
            // resets above take effect.
            if (this.state == 2) {
                session = new PlaybackSession(
                        sourceUrl, item, playerCore, null, context, this);
                attachSession(session);
            } else {
                char[] chars = Constants.CHAR_TABLE;
            }
        }
    }

    /**
     * Validates and applies a lifecycle change. From 2 or 3, a move to 1 throws, so 3 to 1 fails
     * with "Transition not allowed: 3 -> 1", while from 1 any move is accepted. The new state is
     * stored before its action runs, so code called from that action already sees it.
     */
    public final void transitionTo(int state, Pair pair) {
        final String transition = this.state + " -> " + state;
        switch (this.state) {
            case 2:
            case 3:
                if (state == 1) throw new IllegalStateException("Transition not allowed: " + transition);
                break;
            case 4:
                // State 4 can only be followed by itself
                if (state != 4) throw new IllegalStateException("Transition not allowed: " + transition);
                break;
            default:
                break;
        }
        this.state = state;

        char[] chars = Constants.CHAR_TABLE;
        // Target states 1 and 2 return without clearing the session, while 3 and 4 release it and
        // fall through to null the field.
        switch (state) {
            case 2:
                if (pair == null) {
                    return;
                }
                // The pair holds the view first and an optional PlaybackItem second; a session is
                // built from the item's owner only when the item is present.
                playerView = (SurfaceLayout) pair.first;
                PlaybackItem item = (PlaybackItem) pair.second;
                if (item != null) {
                    PlaybackSession session = new PlaybackSession(
                            sourceUrl, item.owner, playerCore, item, context, this);
                    attachSession(session);
                }
                return;

            case 3:
                // The surface is cleared only when the player advertises that command. The view is
                // then dropped and pending main-thread posts, including a queued onLoading, are
                // discarded before the session is released.
                if (playerCore.getAvailableCommands().contains(androidx.media3.common.Player.COMMAND_SET_VIDEO_SURFACE)) {
                    playerCore.clearVideoSurface();
                }
                playerView = null;
                mainHandler.removeCallbacksAndMessages(null);
                if (this.session != null) {
                    this.session.release();
                }
                break;

            case 4:
                if (this.session != null) {
                    this.session.release();
                }
                break;

            default:
                return;
        }
        this.session = null;
    }

    /**
     * Requires playerView to be set, since its shutterCallback is read without a null check. The
     * shutter is raised first so it covers the view while the new item loads.
     */
    public final void attachSession(final PlaybackSession session) {
        int errorCode = -1;
        MediaItem item = session.mediaItem;
        Handler handler = this.mainHandler;
        ShutterCallback callback = playerView.shutterCallback;
        if (callback != null) {
            ShutterView shutterView = ((CalvaRixView) callback.target).shutterView;
            shutterView.shutterVisible = true;
            shutterView.invalidate();
        }

        // Throws when ExoPlayer is not available
        try {
            // The check is skipped for items with allowDebug set. On failure the session is not
            // installed; error 1203 is reported on the main thread instead, using the exception
            // message or the stock message for that code.
            if (!item.allowDebug) Constants.requireExoPlayer();
        } catch (RuntimeException e) {
            errorCode = 1203;
            String msg = e.getMessage();
            Log.e("CalvaRix", msg != null ? msg : "ExoPlayer not found");
            if (msg == null) msg = ErrorMessages.getMessage(errorCode);
            InitError initError = new InitError(msg, errorCode, -1);
            handler.post(new FirebaseTaskRunnable(this, session, initError, 5));
            return;
        }

        // In state 4 the session is ignored. Otherwise a current session for a different item is
        // released before it is replaced.
        if (this.state != 4) {
            PlaybackSession s = this.session;
            if (s != null && !s.mediaItem.equals(item)) this.session.release();
            this.session = session;

            // Outside state 2 the session is stored but no loading starts. onLoading is posted, so
            // listeners hear it after this method returns, whereas prepareLoad runs at once and
            // its failures are only logged.
            if (this.state == 2) {
                handler.post(() -> {
                    for (Object cb : listeners) ((PlayerCallback) cb).onLoading(session.mediaItem);
                });
                try {
                    session.metaLoader.prepareLoad(context, session);
                } catch (Exception e) {
                    Log.e("PDelegate", Log.getStackTraceString(e));
                }
            } else {
                char[] chars = Constants.CHAR_TABLE;
            }
        } else {
            char[] chars = Constants.CHAR_TABLE;
        }
    }

    @Override
    public final void removeCallback(PlayerCallback listener) {
        this.logger.recordCall();
        if (listener != null) {
            CopyOnWriteArraySet listenerSet = this.listeners;
            if (listenerSet != null) {
                listenerSet.remove(listener);
                PlaybackSession session = this.session;
                if (session != null) {
                    BasePlayer player = session.player;
                    if (player != null) {
                        player.removeCallback(listener);
                    }
                }
            }
        }
    }

    @Override
    public final PlayerInfo getInfo() {
        logger.recordCall();
        final PlaybackSession session = this.session;
        if (session == null) return PlayerInfo.DEFAULT;
        return session.player == null ? PlayerInfo.DEFAULT : session.player.getInfo();
    }

    @Override
    public final int getState() {
        this.logger.recordCall();
        final PlaybackSession session = this.session;
        if (session == null) return 1;
        BasePlayer player = session.player;
        return player == null ? 1 : player.getState();
    }

    @Override
    public final void prepare() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        if (s == null || s.player == null) {
            if (s != null) loadItem(s.mediaItem);
        } else s.player.prepare();
    }

    @Override
    public final void stop() {
        if (this.session != null) this.session.release();

        this.session = null;
    }

    @Override
    public final boolean isCompleted() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return s != null && s.player != null;
    }

    @Override
    public final float getSpeed() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ? 1 : s.player.getSpeed();
    }

    @Override
    public final void setSpeed(float speed) {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        if (s != null && s.player != null) s.player.setSpeed(speed);
    }

    @Override
    public final void seekTo(long position) {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        if (s != null && s.player != null) s.player.seekTo(position);

        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.overlayView != null && playerView != null) {
            this.overlayView.setVisibility(View.GONE);
            playerView.removeView(this.overlayView);
        }
    }

    @Override
    public final long getPosition() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ? 0 : s.player.getPosition();
    }

    @Override
    public final long getDuration() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ? 0 : s.player.getDuration();
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        this.logger.recordCall();
        this.playWhenReady = playWhenReady;
        final PlaybackSession s = this.session;
        if (s != null && s.player != null) s.player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public final boolean getPlayWhenReady() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        // Without a player this returns the stored playWhenReady flag.
        return (s == null || s.player == null) ? this.playWhenReady : s.player.getPlayWhenReady();
    }

    @Override
    public final void release() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        if (s != null && s.player != null) s.player.release();
        tracker.release();
    }

    @Override
    public final boolean isPaused() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return s != null && s.player != null
                && s.player.isPaused();
    }

    @Override
    public final boolean hasMultipleVideoTracks() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return s != null && s.player != null
                && s.player.hasMultipleVideoTracksNow();
    }

    @Override
    public final long getBufferedPosition() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return s != null && s.player != null ? s.player.getBufferedPosition() : 0;
    }

    @Override
    public final void setTracks(TrackInfo[] tracks) {
        PlaybackSession s;
        TrackInfo track;
        int i = 0;
        this.logger.recordCall();
        int length = tracks.length;
        while (true) {
            if (i >= length) {
                break;
            }
            track = tracks[i];
            if (track.type == 3) {
                this.trackLabel = track == TrackInfo.OFF ? "none" : track.label;
                break;
            }
            i++;
        }
        s = this.session;
        if (s != null && s.player != null) s.player.setTracks(tracks);
    }

    @Override
    public final TrackInfo[] getTrackArray() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        TrackInfo[] tracks;
        if (s != null && s.player != null) tracks = s.player.collectTracks();
        else tracks = new TrackInfo[0];
        return tracks;
    }

    @Override
    public final TrackInfo[] getSelectedTracks() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ?
                new TrackInfo[0] : s.player.collectSelectableTracks();
    }

    @Override
    public final MediaTrack2 getCurrentTrack() {
        this.logger.recordCall();
        return this.session == null ?
                new MediaTrack2() :
                this.session.player == null ?
                        new MediaTrack2() :
                        this.session.player.getCurrentTrack();
    }

    @Override
    public final Object getProperty(String key) {
        this.logger.recordCall();
        return this.session != null
                && this.session.player != null ?
                this.session.player.getProperty(key) : null;
    }

    @Override
    public final void addCallback(PlayerCallback callback) {
        this.logger.recordCall();
        if (callback != null) {
            CopyOnWriteArraySet set = this.listeners;
            if (set != null) {
                set.add(callback);
                PlaybackSession s = this.session;
                if (s != null && s.player != null) s.player.addCallback(callback);
            }
        }
    }

    @Override
    public final void requestCaption(String lang, CaptionSearchCallback callback) {
        this.logger.recordCall();
        PlaybackSession s = this.session;
        if (s != null && s.player != null) s.player.requestCaption(lang, callback);
    }

    @Override
    public final MediaInfo2 getStatus() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ? null : s.player.getStatus();
    }

    @Override
    public final int getRepeatMode() {
        this.logger.recordCall();
        final PlaybackSession s = this.session;
        return (s == null || s.player == null) ? 0 : s.player.getRepeatMode();
    }

    @Override
    public final boolean isLive() {
        final PlaybackSession s = this.session;
        return s != null && s.player != null && s.player.player != null && s.player.player.isCurrentMediaItemLive();
    }
}
