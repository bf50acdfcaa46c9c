/*
 * Lets the player screen control a cast receiver through the common Player interface. The
 * constructor registers a CastSessionListener with the session manager and adopts any current
 * session's client through setRemoteClient. setRemoteClient hooks the listener onto that client
 * and swaps the fragment behind viewRef between local and cast controls. loadItem keeps a
 * SessionState and hands a meta fetch to a PlayerBinder whose results go to CastMediaHandler,
 * while resumeSession reuses media already on the receiver. updateState maps the remote player
 * state onto states 1 to 4 and drives the listener callbacks, and most methods count each call in
 * the UsageTracker.
 */
package app.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.actionmode.CastMediaHandler;
import app.actionmode.MetaFetchTask;
import app.bridge2.JsonConfig;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerInfo;
import app.support.Constants;

import auth.TokenFormat;

import binder.PlayerBinder;

import captions.CaptionSearchCallback;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import codec.MetadataCodec;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

import app.support.ResourceHolder;
import media.CalvaRixUiFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.InitError;
import model.MediaInfo2;
import model.MediaTrack2;
import model.TrackInfo;


import usage.UsageTracker;


/**
 * Player that drives a remote media client. The client comes and goes with cast sessions through
 * setRemoteClient, so every remote call first checks it for null.
 */
public final class CastCalvaRix implements Player {

    /**
     * Copy-on-write, so a callback can add or remove listeners while a notification loop iterates.
     * Adding the same listener twice has no effect.
     */
    public final CopyOnWriteArraySet<PlayerCallback> listeners;

    /**
     * Receives session, media status and progress callbacks; detach sets it to null.
     */
    public CastSessionListener sessionListener;
    public final CastContext castContext;
    /**
     * Every use is guarded by a null check, so calls go ahead when getInstance returns no tracker.
     */
    public final UsageTracker usageTracker;
    /**
     * Bound to the main looper; error reports are posted here so they reach listeners after the
     * failing call has returned.
     */
    public final Handler handler;

    @Nullable
    public RemoteMediaClient remoteMediaClient;
    /**
     * A single handler receives the meta results of every loadItem call.
     */
    public final CastMediaHandler loadCallback;
    /**
     * Holds a ResourceHolder whose target is the CalvaRixUiFragment. setRemoteClient switches that
     * fragment's views and skips the switch when the reference is null or cleared.
     */
    public WeakReference viewRef;

    /**
     * True when the remote client is not paused, as of the last updateState that saw a change.
     */
    public boolean playWhenReady;
    /**
     * Last state given to listeners, from 1 to 4 as updateState maps it; stop also sets 1
     * directly.
     */
    public int playbackState;
    /**
     * Loader of the latest loadItem; the next load cancels it before creating its own.
     */
    public PlayerBinder metaLoader;

    /**
     * Returned by getCurrentTrack; nothing in this class replaces this empty instance.
     */
    public MediaTrack2 mediaTrack = new MediaTrack2();

    /**
     * Passed to castConnectView when casting starts; nothing in this class posts a value to it.
     */
    public final MutableLiveData titleData = new MutableLiveData();
    public final MutableLiveData sessionMatchData = new MutableLiveData();
    /**
     * The item loaded or resumed most recently, with its stored position, duration, media info and
     * onLoaded flag; loadItem and resumeSession replace it.
     */
    public SessionState session;


    /**
     * Must run on the main thread. The listener is registered before the current session is read,
     * so a session that starts afterwards still reaches setRemoteClient.
     */
    public CastCalvaRix(@NonNull CastContext castContext) {

        this.castContext = castContext;
        this.sessionListener = new CastSessionListener(this);
        this.listeners = new CopyOnWriteArraySet<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.loadCallback = new CastMediaHandler(this);
        // Stays null without a current session, and setRemoteClient(null) then returns at once
        // because the field is still null.
        RemoteMediaClient client = null;
        this.usageTracker = UsageTracker.getInstance(null);

        CastSessionListener sessionListener = this.sessionListener;
        SessionManager sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) {
            client = session.getRemoteMediaClient();
        }

        this.setRemoteClient(client);
        // setRemoteClient may already have run updateState. Starting again from 1 means the next
        // updateState cannot produce 4, which needs a previous state of 2 or 3.
        this.playbackState = 1;

        // The listener set is still empty here, so this call only sets the state and ready fields.
        updateState();
    }

    /**
     * Returns the manifest URL and, for dash only, a license URL. Its ":authToken" suffix is
     * replaced by the URL-safe Base64 of {jwt|otp: token, playbackInfo}. Any other tech, a null
     * token, or a license URL without that suffix throws IllegalArgumentException.
     */
    @NonNull
    public static Pair<String, String> buildPlaybackUrl(String config, String techPlayer, MediaItem item)
            throws UnsupportedEncodingException, JSONException {

        JsonConfig configuration = new JsonConfig(config);

        if ("dash".equals(techPlayer)) {

            final String widevineAuth = configuration.getWidevineLicenseUrl();
            JSONObject authObject = new JSONObject();

            String token = item.token;
            String tokenKey;
            // A token that TokenFormat accepts as a JWT goes under "jwt"; any other non-null token
            // goes under "otp".
            if (token != null && TokenFormat.isJwt(token)) {
                tokenKey = "jwt";
            } else {
                if (token == null) {
                    throw new IllegalArgumentException();
                }
                tokenKey = "otp";
            }

            authObject.put(tokenKey, token);
            // A null playbackInfo leaves the key out, since JSONObject.put with a null value
            // removes the name.
            authObject.put("playbackInfo", item.playbackInfo);

            // URL_SAFE and NO_WRAP keep '+', '/' and line breaks out, so the result can go into
            // the URL as is.
            String authToken = Base64.encodeToString(authObject.toString().getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP);

            if (widevineAuth == null || authToken == null || !widevineAuth.endsWith(":authToken")) {
                throw new IllegalArgumentException();
            }

            // replace swaps every occurrence of the placeholder, not just the trailing one checked
            // above.
            final String wvValue = widevineAuth.replace(":authToken", authToken);

            // The manifest URL comes from the config for the same tech and is paired with the
            // filled-in license URL.
            return Pair.create(configuration.getManifestUrl(techPlayer), wvValue);
        }

        if ("hlse".equals(techPlayer)) {
            // hlse needs no license URL, so the pair's second member is null.
            return Pair.create(configuration.getManifestUrl(techPlayer), null);
        }

        // Reached for any other tech, including null.
        throw new IllegalArgumentException();
    }

    /**
     * Returns the first usable entry of the "tech" array, in array order, and null if none fits.
     * dash counts only when dash.licenseServers has a "com.widevine.alpha" string; if not, the
     * exception is swallowed and the scan moves on. Example: ["dash","hlse"] without that entry
     * gives "hlse".
     */
    public static String detectTech(String config) throws JSONException {

        if (config == null) throw new JSONException("null not allowed");

        JSONObject conf = new JSONObject(config);
        // A missing "tech" array throws JSONException out of the method; only the dash lookup
        // below is guarded.
        JSONArray techArray = conf.getJSONArray("tech");
        String[] tech = new String[techArray.length()];

        for (int i = 0; i < techArray.length(); i++) {
            tech[i] = techArray.getString(i);
        }

        Log.d("CastCalvaRix", Arrays.toString(tech));

        // Entries other than dash and hlse are ignored, so ["smooth","hlse"] gives "hlse" and an
        // empty array gives null.
        for (String opt : tech) {
            if ("dash".equals(opt)) {
                try {
                    if (conf.getJSONObject("dash").getJSONObject("licenseServers").getString("com.widevine.alpha") != null) {
                        return "dash";
                    }
                } catch (JSONException ignore) {
                }
            } else if ("hlse".equals(opt)) {
                return "hlse";
            }
        }

        // no usable tech
        return null;
    }

    /**
     * A null or empty exception message is replaced with a fixed text, so the error always carries
     * one.
     */
    @NonNull
    public static InitError createError(int code, Exception e) {
        String message = e.getMessage();
        if (message == null || message.length() == 0) message = "meta data in bad format";
        // The third value is always -1 here; only the message and the code vary.
        return new InitError(message, code, -1);
    }

    @Override
    public void prepare() {
    }

    @Override
    public MediaTrack2 getCurrentTrack() {
        return mediaTrack;
    }

    @Override
    public void setTracks(TrackInfo[] tracks) {

        // Track choices are not sent to the receiver; the call is only counted.
        if (usageTracker != null) {
            usageTracker.recordCall();
        }
    }

    @Override
    public TrackInfo[] getTrackArray() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // A new empty array on every call, so callers never see any tracks for the cast session.
        return new TrackInfo[0];
    }

    @Override
    public TrackInfo[] getSelectedTracks() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return new TrackInfo[0];
    }

    @Override
    public void addCallback(PlayerCallback listener) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        listeners.add(listener);
    }

    /**
     * Without a client this only logs and leaves the current session as is. Otherwise the session
     * is replaced before encoding, so a failure is reported against the new item.
     */
    @Override
    public void loadItem(@NonNull MediaItem item) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        if (remoteMediaClient != null) {

            // Assigned to the field before encoding, so getStatus, getPosition and updateState
            // already refer to the new item even when this load then fails.
            SessionState state = session = new SessionState(item);

            String encoded;
            try {
                // The encoded id becomes the last part of the meta URL built below; a failure here
                // ends the load with code 3104.
                encoded = MetadataCodec.extractMediaId(item.playbackInfo);
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                Log.e("CastCalvaRix", Log.getStackTraceString(e));
                // Posted rather than called directly, so listeners hear of the failure after
                // loadItem returns.
                handler.post(new ListenerNotifier(this, createError(3104, e), 0));
                return;
            }

            // cancel the previous metadata fetch
            PlayerBinder previous = metaLoader;
            // The old metaLoader's listener is cleared under its lock before its thread quits, so a
            // late result from the old fetch does not reach loadCallback.
            if (previous != null) {
                synchronized (previous) {
                    previous.listener = null;
                    previous.thread.quit();
                }
            }

            // Each load gets a new loader, whose worker thread runs the fetch task posted below.
            PlayerBinder newLoader = metaLoader = new PlayerBinder(7);

            // The meta URL is the base that Constants.serverUrl returns, with the encoded media id
            // appended.
            final String url = Constants.serverUrl("https://dev.videohost.example/api/meta/") + encoded;

            CastMediaHandler listener = loadCallback;

            // Fields are filled under the metaLoader's lock, the same one the cancel path above takes,
            // and before the fetch task is posted.
            synchronized (newLoader) {
                // Results come back on the looper of the thread that calls loadItem.
                newLoader.callbackHandler = new Handler(Looper.myLooper());
                newLoader.url = url;
                newLoader.request = state;
                newLoader.listener = listener;
                newLoader.workerHandler.post(new MetaFetchTask(27, newLoader));
            }
        } else {
            // Without a client no loader is created, and any earlier fetch keeps running.
            Log.w("CastCalvaRix", "Cannot load, cast session not available");
        }
    }

    @Override
    public void requestCaption(String lang, CaptionSearchCallback listener) {
    }

    /**
     * The local state drops to 1 even with no client. When the client cannot send,
     * notConnectedResult is called and no request goes out.
     */
    @Override
    public void stop() {
        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // Set without notifying listeners. With the state now at 1, a later updateState that finds
        // the remote state at 1 does not produce 4, so onMediaEnded does not fire for the stop.
        playbackState = 1;
        RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
    }

    @Override
    public void release() {
    }

    /**
     * Main thread only. Detaches this player from the session manager and the current client, then
     * drops the listener and view references.
     */
    public void detach() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        CastSessionListener sessionListener = this.sessionListener;
        SessionManager sessionManager = this.castContext.getSessionManager();
        // Removed first, so a session that starts afterwards no longer reaches setRemoteClient.
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);

        RemoteMediaClient remoteClient = this.remoteMediaClient;
        if (remoteClient != null) {
            CastSessionListener listener = this.sessionListener;
            if (listener != null) {
                remoteClient.removeProgressListener(listener);
            }
            // The remoteMediaClient field itself is kept; only the listener is unhooked from it.
            this.remoteMediaClient.unregisterCallback(this.sessionListener);
        }

        // Cleared only after both removals above, because they need the listener.
        this.sessionListener = null;
        // Without viewRef, later setRemoteClient calls skip all fragment switching and event
        // logging.
        this.viewRef = null;
    }

    @Override
    public long getPosition() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // Without a client, the last progress stored in the session is used, or 0 when there is no
        // session.
        return (remoteMediaClient != null) ? remoteMediaClient.getApproximateStreamPosition()
                : session != null ? session.position : 0;
    }

    @Override
    public long getDuration() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // Same fallback order as getPosition: the remote stream duration, then the session's
        // stored duration, then 0.
        return (remoteMediaClient != null) ? remoteMediaClient.getStreamDuration()
                : session != null ? session.duration : 0;
    }

    @Override
    public long getBufferedPosition() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // No separate buffer figure exists, so this equals getPosition, and the tracker counts the
        // call twice.
        return getPosition();
    }

    @Override
    public boolean hasMultipleVideoTracks() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return false;
    }

    @Override
    public boolean getPlayWhenReady() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return playWhenReady;
    }

    @Override
    public boolean isPaused() {
        // Always false, whatever the remote state; getPlayWhenReady carries the paused
        // information.
        return false;
    }

    @Override
    public boolean isCompleted() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return false;
    }

    @Override
    public PlayerInfo getInfo() {
        return null;
    }

    @Override
    public int getState() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return playbackState;
    }

    @Override
    public int getRepeatMode() {
        return 0;
    }

    @Override
    public void removeCallback(PlayerCallback listener) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        listeners.remove(listener);
    }

    @Override
    public void seekTo(long position) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // Seeks only once the client has media mediaTrack; otherwise the request is dropped.
        boolean mediaAvailable = remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null;
        if (mediaAvailable) {
            // The position is in milliseconds, the same unit that getPosition returns.
            remoteMediaClient.seek(new MediaSeekOptions.Builder().setPosition(position).build());
        }
    }

    @Override
    public void setSpeed(float speed) {

        // The speed is not sent to the receiver, and getSpeed keeps reporting 1.0.
        if (usageTracker != null) {
            usageTracker.recordCall();
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            // Only sends the command; playWhenReady changes when updateState later sees the
            // client's new paused state.
            if (play) {
                remoteMediaClient.play();
            } else {
                remoteMediaClient.pause();
            }
        }
    }

    @Override
    public float getSpeed() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return 1.0f;
    }

    @Override
    public Object getProperty(String key) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        return null;
    }

    @Override
    public MediaInfo2 getStatus() {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        // Comes from the session, where resumeSession stores the info built from the receiver's
        // meta.
        return (session != null) ? session.info : null;
    }

    /**
     * Maps the remote player state onto this player's state and notifies listeners. Does nothing
     * without a client.
     */
    public void updateState() {

        if (remoteMediaClient == null) {
            return;
        }

        int remoteState = remoteMediaClient.getPlayerState();

        // Fires once per session, the first time the remote state is 2 or 3. startNotified stops
        // repeats.
        if (session != null && !session.startNotified
                && (remoteState == MediaStatus.PLAYER_STATE_PLAYING || remoteState == MediaStatus.PLAYER_STATE_PAUSED)) {

            for (PlayerCallback listener : listeners) {
                listener.onLoaded(session.request);
            }

            session.startNotified = true;
        }

        // Read again, so the mapping below uses the value as it is after any onLoaded callbacks
        // have run.
        remoteState = remoteMediaClient.getPlayerState();

        final int state;
        final boolean ready;

        // map the remote player state to this player's state
        switch (remoteState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            // Paused also counts as 3; a pause shows only through the ready flag.
            case MediaStatus.PLAYER_STATE_PAUSED:
                state = 3;
                break;

            case MediaStatus.PLAYER_STATE_BUFFERING:
                state = 2;
                break;

            default:
                // Idle and every other remote state map to 1.
                state = 1;
        }

        int mappedState;
        // A fall to 1 straight from 2 or 3 is reported as 4. Example: previous state 3 and remote
        // now 1 gives 4. The next call with remote still 1 gives 1, so 4 lasts one update and
        // onMediaEnded fires once.
        if (state == 1 && (playbackState == 2 || playbackState == 3)) {
            mappedState = 4;
        } else {
            mappedState = state;
        }

        // The 4 is stored even without a session; only the onMediaEnded callbacks need one.
        if (session != null && mappedState == 4) {
            for (PlayerCallback listener : listeners) {
                listener.onMediaEnded(session.request);
            }
        }

        // ready is the remote client's not-paused flag and does not depend on the mapped state.
        ready = !remoteMediaClient.isPaused();

        // Listeners hear only when the state or the ready flag actually changes.
        if (playbackState != mappedState || playWhenReady != ready) {
            // Both fields are updated before listeners run, so a listener that calls getState sees
            // the new value.
            playbackState = mappedState;
            playWhenReady = ready;
            for (PlayerCallback listener : listeners) {
                listener.onPlayerStateChanged(mappedState, ready);
            }
        }

        // sessionMatchData records whether the remote media carries the same playbackInfo as the
        // current session.
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            // sessionMatchData is left unchanged when there is no media session, no media info or
            // no current session.
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo != null) {
                JSONObject customData = mediaInfo.getCustomData();
                String playbackInfo = customData != null ? customData.optString("playbackInfo") : null;
                if (session != null) {
                    sessionMatchData.setValue(session.request.playbackInfo.equals(playbackInfo));
                }
            }
        }
    }

    /**
     * Swaps the active client; passing the current one does nothing. The listener is detached from
     * the old client before the new one is stored.
     */
    public void setRemoteClient(@Nullable RemoteMediaClient client) {

        // Identity comparison: passing the same client object returns at once, so the listener is
        // not registered a second time on it.
        if (remoteMediaClient == client) return;

        CastSessionListener listener;
        RemoteMediaClient oldClient = remoteMediaClient;
        if (oldClient != null) {
            listener = sessionListener;
            if (listener != null) {
                oldClient.removeProgressListener(listener);
            }
            // Unhooked before the field changes, so the old client stops calling this player.
            remoteMediaClient.unregisterCallback(sessionListener);
        }

        // Stored before the UI switch, so the fragment's calls below already see the new client.
        this.remoteMediaClient = client;

        // Client gone: when controls are shown, the UI falls back to the local player and hides
        // the cast view.
        if (remoteMediaClient == null) {

            if (this.viewRef != null && this.viewRef.get() != null) {

                CalvaRixUiFragment fragment = (CalvaRixUiFragment) ((ResourceHolder) this.viewRef.get()).target;

                // Without shown controls the fragment keeps its current player and views; only the
                // event is logged.
                if (fragment.showControls) {                  // engage local player in place

                    Player player = fragment.localPlayer;
                    fragment.switchPlayer(player, false);
                    fragment.castConnectView.update(false, fragment.playbackInfo, null);
                    fragment.castConnectView.setVisibility(View.GONE);
                    fragment.controlView.setVisibility(View.VISIBLE);
                }

                // Logged whenever the fragment is still reachable, whether or not controls were
                // shown.
                fragment.logEvent("chromecastEnded");
            }

        } else {

            remoteMediaClient.registerCallback(sessionListener);
            // Progress arrives every 1000 ms and feeds onProgressUpdated.
            remoteMediaClient.addProgressListener(sessionListener, 1000L);
            // Runs before the UI switch, so listeners already hold the remote state when the
            // fragment changes players.
            updateState();

            if (this.viewRef != null && this.viewRef.get() != null) {

                CalvaRixUiFragment fragment = (CalvaRixUiFragment) ((ResourceHolder) this.viewRef.get()).target;

                if (fragment.showControls) {                  // shift to controls for remote media player
                    Player player = fragment.castCalvaRix;
                    // Without a cast player the method returns here, so the start event below is
                    // not logged.
                    if (player == null) return;

                    fragment.switchPlayer(player, false);

                    Player localPlayer = fragment.localPlayer;
                    if (localPlayer != null) {
                        // Remote playback continues from where the local player was.
                        fragment.castCalvaRix.seekTo(localPlayer.getPosition());
                    }

                    fragment.castConnectView.setVisibility(View.VISIBLE);
                    fragment.castConnectView.update(true, fragment.playbackInfo, fragment.castCalvaRix.titleData);
                    fragment.controlView.setVisibility(View.GONE);
                }

                fragment.logEvent("chromecastStarted");
            }
        }
    }

    /**
     * Returns true when the remote already has media with this item's playbackInfo, so the caller
     * can skip a fresh load. Returns false when there is no client or no match.
     */
    public boolean resumeSession(@NonNull MediaItem item) {

        if (usageTracker != null) {
            usageTracker.recordCall();
        }

        if (remoteMediaClient != null) {

            String playbackInfo = null;
            boolean playbackInfoOk = false;
            String config = null;

            boolean mediaSessionAvailable = remoteMediaClient != null && remoteMediaClient.hasMediaSession();
            if (mediaSessionAvailable) {

                // Read only when the client has a media session; otherwise playbackInfoOk stays
                // false.
                MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();

                if (mediaInfo != null) {

                    JSONObject customData = mediaInfo.getCustomData();
                    playbackInfo = customData != null ? customData.optString("playbackInfo") : null;
                    // The stored "meta" string is the config that buildMediaInfo reads below.
                    config = customData != null ? customData.optString("meta") : null;

                    // item.playbackInfo must be non-null, since equals is called on it.
                    playbackInfoOk = item.playbackInfo.equals(playbackInfo);
                }
            }

            if (playbackInfoOk) {

                // The session is replaced only on a match, so a false return leaves the current
                // session untouched.
                SessionState state = session = new SessionState(item);

                try {
                    state.info = MetadataCodec.buildMediaInfo(item, config);
                } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {

                    Log.e("CastCalvaRix", Log.getStackTraceString(e));
                    // 3103 sets this failure apart from the 3104 that a failed encode gives in
                    // loadItem.
                    InitError error = createError(3103, e);
                    // Still returns true because the match was found. The failure is reported
                    // later through the handler with code 3103.
                    handler.post(new ListenerNotifier(this, error, 0));

                    return true;
                }

                // Asks the client for fresh status from the receiver; the method returns true
                // without waiting for it.
                remoteMediaClient.requestStatus();
                return true;
            }
        }

        return false;
    }
}
