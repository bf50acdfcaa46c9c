/*
 * Hosts a media player inside a Flutter platform view and bridges it to Dart over a per-view
 * method channel and event stream. The constructor builds the container layout and fragment
 * arguments and opens both channels. Once onInitializationSuccess hands over a Player, method
 * calls are served and the player's callbacks are forwarded to Dart. When showControls is false,
 * the view also owns a media session and audio focus, updates both from onPlayerStateChanged and
 * releases them in dispose. A load call's reply is held in pendingResult until onLoaded answers
 * it.
 */
package calvarix.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ols.student.R;
import com.ralronia.aegis.player.CalvaRixSupportFragment;

import io.flutter.plugin.platform.PlatformView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.player.callbacks.InitializationListener;
import app.player.callbacks.MediaItem;
import app.player.callbacks.Player;
import app.player.callbacks.PlayerCallback;
import app.player.callbacks.PlayerViewListener;

import channel.EventEmitter;
import channel.EventStream;
import channel.Messenger;
import channel.MethodHandler;
import channel.MethodInvocation;
import channel.MethodResult;
import channel.PlatformChannel;

import convert.PlayerData;

import embed.MediaItemBuilder;

import mapping.EmbedInfoMapper;

import media.AudioFocusChangeHandler;
import media.FullscreenListener;
import media.CalvaRixUiFragment;

import pip.PipModeListener;

import model.InitError;
import model.MediaTrack2;
import model.TrackInfo;

import streams.EventStreamHandler;

import util.Utils;

import app.handlers.AttachStateListener;

public final class CalvaRixUiPlatformView implements PlatformView, MethodHandler, InitializationListener, PlayerCallback, FullscreenListener {
    /**
     * Both listeners are built with this view; dispose removes this exact pipListener instance
     * from the activity's picture-in-picture listeners, so it must stay the same object.
     */
    public final PipModeListener pipListener = new PipModeListener(2, this);
    /**
     * Every requestAudioFocus and abandonAudioFocus call passes this one instance, which is how
     * the AudioManager pairs an abandon with the earlier request.
     */
    public final AudioFocusChangeHandler audioFocusListener = new AudioFocusChangeHandler(1, this);
    public final Activity activity;
    public final Context context;
    public final double aspectRatio;
    /**
     * Held weakly and read through get() at each focus request or abandon.
     */
    public final WeakReference<AudioManager> audioManagerRef;
    public final int containerId;
    public final LinearLayout container;
    public final PlatformChannel methodChannel;
    public final int viewId;
    /**
     * Null until onInitializationSuccess and again after onPlayerReleased; onMethodCall ignores
     * every call while it is null.
     */
    public Player player;
    /**
     * Every event method checks this for null and drops the event when no sink is set.
     */
    public EventEmitter eventSink;
    /**
     * When false, this view owns a media session and audio focus: onInitializationSuccess creates
     * the session, and onPlayerStateChanged and dispose touch both only under this flag.
     */
    public final boolean showControls;
    /**
     * Created only in onInitializationSuccess when showControls is false, so it stays null
     * otherwise.
     */
    public MediaSessionCompat mediaSessionCompat;
    public CalvaRixUiFragment playerFragment;
    /**
     * Reply for the latest load call, answered and cleared in onLoaded with the player's converted
     * status.
     */
    public MethodResult pendingResult;

    public CalvaRixUiPlatformView(Context context, int id, Messenger messenger, Map<String, Object> args, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.viewId = id;
        // A null args map or a missing key yields false; a present value must be a Boolean or the
        // cast throws.
        final boolean showControls = args != null && args.containsKey("showControls") ? (boolean) args.get("showControls") : false;
        this.showControls = showControls;
        // The default 16f / 9f is a float widened to double, about 1.7778.
        this.aspectRatio = args != null && args.containsKey("aspectRatio") ? (double) args.get("aspectRatio") : 16f / 9f;

        // layout the player view for this parent platform view
        container = new LinearLayout(context);
        container.setClickable(false);
        container.setGravity(Gravity.CENTER);
        // showControls reaches the fragment through its arguments Bundle, so the fragment and this
        // view see the same flag.
        playerFragment = new CalvaRixUiFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showControls", showControls);
        playerFragment.setArguments(bundle);
        FrameLayout fragmentContainer = new FrameLayout(context);
        fragmentContainer.setKeepScreenOn(true);
        // The fragment container's id is derived by offsetting the view id, e.g. view 4 uses 34.
        containerId = id + 30;
        fragmentContainer.setId(containerId);
        container.addView(fragmentContainer);
        fragmentContainer.addOnAttachStateChangeListener(new AttachStateListener(3, this));

        // initialize player event channels
        methodChannel = new PlatformChannel(messenger, Utils.concat("com.ralronia.flutter.calvarix_", this.viewId));
        methodChannel.setHandler(this);
        new EventStream(messenger, Utils.concat("com.ralronia.flutter.calvarix.events_", this.viewId)).setHandler(new EventStreamHandler(3, this));

        // enable auto-handle of audio focus gains/losses
        AudioManager audioManager = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioManagerRef = new WeakReference<>(audioManager);
    }

    @Override
    public void onFlutterViewDetached() {}

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        final SharedPreferences sharedPrefs = context.getSharedPreferences("com.ralronia.flutter.sharedprefs", Context.MODE_PRIVATE);
        final String vdoPlaybackMode = sharedPrefs.getString("vdoPlaybackMode", null);
        final Activity activity = this.activity;
        if (playerFragment != null) {
            if (player != null) {
                // Playback is stopped unless the saved mode string exactly equals one of the two
                // continue values that PlayerMethodHandler stores; null or any other string stops
                // it.
                if ((vdoPlaybackMode == null || !vdoPlaybackMode.equals("VdoPlaybackMode.continuePlaybackOnBackPress"))
                        && (vdoPlaybackMode == null || !vdoPlaybackMode.equals("VdoPlaybackMode.continuePlaybackOnAppExit"))) {
                    player.stop();
                }
            }
            // The activity must be a FragmentActivity, or this cast throws ClassCastException.
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // Once the activity's state is saved, no transaction is started and the fragment stays
            // in place; playerFragment is still cleared below either way.
            if (!fm.isStateSaved()) {
                androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = fm.findFragmentById(playerFragment.getId());
                // If no fragment is registered under that id, requireNonNull throws a
                // NullPointerException before anything is removed.
                Objects.requireNonNull(fragment);
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
            playerFragment = null;
        }
        // Focus and the session are only released when showControls is false, matching where
        // onPlayerStateChanged and onInitializationSuccess acquire them.
        if (audioManagerRef != null && showControls == false) {
            audioManagerRef.get().abandonAudioFocus(audioFocusListener);
        }
        if (mediaSessionCompat != null && showControls == false) {
            mediaSessionCompat.release();
        }
        if (activity != null) {
            ((FragmentActivity)activity).removeOnPictureInPictureModeChangedListener(pipListener);
        }
        // The disposed view takes no more calls or player events.
        methodChannel.setHandler(null);
        if (player != null) {
            player.removeCallback(this);
        }
    }

    @Override
    public void onMethodCall(MethodInvocation call, MethodResult result) {
        // Until a player is attached, every call returns here without any reply through result.
        if (player == null) {
            return;
        }
        Object args = call.arguments;
        switch (call.method) {
            case "enterFullScreen":
                // Fullscreen is switched only when the fragment draws its own controls; otherwise
                // an error is logged, and the call succeeds either way.
                if (playerFragment != null) {
                    if (!playerFragment.showControls) { Log.e(CalvaRixUiFragment.class.getName(), "Please manage fullscreen mode within your custom implementation."); }
                    else { playerFragment.setFullscreen(true); }
                    result.success(null);
                }
                break;
            case "exitFullScreen":
                if (playerFragment != null) {
                    if (!playerFragment.showControls) { Log.e(CalvaRixUiFragment.class.getName(), "Please manage exit fullscreen mode within your custom implementation."); }
                    else { playerFragment.setFullscreen(false); }
                    result.success(null);
                }
                break;
            case "onBackPressed":
                if (playerFragment != null) {
                    // On a TV device with controls shown, the press only cancels their auto-hide;
                    // on other devices in fullscreen, it leaves fullscreen when the fullscreen
                    // container is null or visible and syncs the control view's state. The reply
                    // is success even when nothing changes.
                    if (playerFragment.isTvDevice() && playerFragment.controlView.isControlsShown()) { playerFragment.controlView.cancelAutoHide(); }
                    else if (!playerFragment.isTvDevice() && playerFragment.isFullscreen) {
                        if (playerFragment.fullscreenContainer == null || playerFragment.fullscreenContainer.getVisibility() == View.VISIBLE) {
                            playerFragment.setFullscreen(false);
                            playerFragment.controlView.setFullscreenState(false);
                        } } }
                result.success(null);
                break;
            case "packUp":
                // do nothing
                result.success(null);
                break;
            case "load": {
                Map<String, Object> params = (Map<String, Object>)args;
                // The map must carry restore as a Boolean; when it is true no new item is loaded,
                // but the reply still waits for onLoaded.
                boolean isRestoration = (boolean)params.get("restore");
                if (!isRestoration) {
                    Map<String, Object> embedInfo = (Map<String, Object>) params.get("embedInfo");
                    MediaItem mediaItem = new MediaItemBuilder(embedInfo).build();
                    player.loadItem(mediaItem);
                }
                // The reply is deferred to onLoaded; only one pending result is kept, the latest.
                pendingResult = result;
                break;
            }
            case "getDuration":
                result.success(player.getDuration());
                break;
            case "getPlayWhenReady":
                result.success(player.getPlayWhenReady());
                break;
            case "setPlayWhenReady":
                player.setPlayWhenReady((boolean)args);
                result.success(null);
                break;
            case "seek":
                int pos = (int)args;
                player.seekTo(pos);
                result.success(null);
                break;
            case "stop":
                // do nothing
                result.success(null);
                break;
            case "getPlaybackProperty": {
                String propName = (String)args;
                result.success(player.getProperty(propName));
                break;
            }
            case "setAdaptive":
                player.setTracks(new TrackInfo[]{TrackInfo.AUTO});
                result.success(null);
                break;
            case "setPlaybackSpeed":
                double speed = (double)args;
                player.setSpeed((float)speed);
                result.success(null);
                break;
            case "setAudioTrack":
            case "setVideoTrack": {
                // Both track kinds share this search by trackId over all tracks; the first match
                // becomes the only selected track, no match leaves the selection unchanged, and
                // the reply is success in both cases.
                int reqTrackId = (int)args;
                Player player = this.player;
                TrackInfo[] tracks;
                if (player != null) {
                    tracks = player.getTrackArray();
                    for (TrackInfo track: tracks) {
                        if (track.trackId == reqTrackId) {
                            player.setTracks(new TrackInfo[]{track} );
                            break;
                        } }
                }
                result.success(null);
                break;
            } case "setSubtitleLanguage": {
                // null value implies disable subtitles
                String languageCode = (String) args;
                // Replies true when a track was selected or subtitles were turned off, false when
                // the code matched nothing.
                boolean selectionSuccess = false;
                Player player = this.player;
                TrackInfo[] tracks;
                if (player != null) {
                    if (languageCode != null) {
                        tracks = player.getTrackArray();
                        for (TrackInfo track: tracks) {
                            // Only tracks of type 3 whose language equals the code exactly match,
                            // and the first one wins; e.g. "fr" with no such track leaves the
                            // selection as it was and replies false.
                            if (track.type == 3 && languageCode.equals(track.language)) {
                                selectionSuccess = true;
                                player.setTracks(new TrackInfo[]{track} );
                                break;
                            } }
                    } else {
                        // A null code selects TrackInfo.OFF alone and counts as success.
                        player.setTracks( new TrackInfo[] {
                                TrackInfo.OFF
                        } );
                        selectionSuccess = true; } }
                result.success(selectionSuccess);
                break;
            } case "getPlaybackAndBufferedPositions": {
                HashMap<String,Object> positions = new HashMap<>();
                long position = player.getPosition();
                long bufferedPosition = player.getBufferedPosition();
                // Negative readings are clamped to 0 before sending, e.g. a position of -1 is
                // reported as 0.
                position = position < 0 ? 0 : position;
                bufferedPosition = bufferedPosition < 0 ? 0 : bufferedPosition;
                positions.put("position", position);
                positions.put("bufferedPosition", bufferedPosition);
                result.success(positions);
                break;
            } case "setResizeMode": {
                int resizeMode = 0;
                String resizeModeStr = (String)args;
                if (playerFragment != null) {
                    // The four strings map to 1 to 4; any other string leaves resizeMode at 0,
                    // which is still applied.
                    switch (resizeModeStr) {
                        case "ResizeMode.fixedWidth": resizeMode = 1; break;
                        case "ResizeMode.fixedHeight": resizeMode = 2; break;
                        case "ResizeMode.fill": resizeMode = 3; break;
                        case "ResizeMode.zoom": resizeMode = 4; break;
                    }
                    // requireView throws IllegalStateException if the fragment has no view yet;
                    // the returned view is not used.
                    playerFragment.requireView();
                    CalvaRixSupportFragment supportFragment = playerFragment.playerFragment;
                    if (supportFragment != null) {
                        supportFragment.setResizeMode(resizeMode);
                    }
                }
                result.success(null);
                break;
            } default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int state, boolean playWhenReady) {
        if (eventSink != null) {
            HashMap<String, Object> event = Utils.mapOf("name", "onPlayerStateChanged");
            event.put("playWhenReady", playWhenReady);
            // Player states 1 to 4 map to idle, buffering, ready and ended; any other value is
            // sent as unknown.
            event.put("playbackState", state != 1 ? (state != 2 ? (state != 3 ? (state != 4 ? "unknown" : "ended") : "ready") : "buffering") : "idle");
            eventSink.success(event);
        }
        //update audio focus changes and media session state
        int stateCode = state != 1 && state != 4 && playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        if (player != null && showControls == false) {
            long position = player.getPosition();
            float speed = player.getSpeed();
            // keep the actions currently published by the session
            long actions = mediaSessionCompat.getController().getPlaybackState().getActions();
            mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                    .setState(stateCode, position, speed, SystemClock.elapsedRealtime()).build());
        }
        if (showControls == false) {
            if (stateCode == PlaybackStateCompat.STATE_PLAYING) {
                // Focus is requested on every callback that maps to playing; a refusal is only
                // logged and playback is not changed here.
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManagerRef.get().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
                    Log.i("CalvaRixUiPlatformView", "Audio focus not granted");
                }
            } else if (state == 4) {
                audioManagerRef.get().abandonAudioFocus(audioFocusListener);
            }
        }
    }
    
    @Override
    public boolean onFullscreenAction(boolean fullscreen) {
        // The request is forwarded to Dart without waiting for a reply, and the method always
        // returns false.
        methodChannel.invoke("onFullscreenAction", fullscreen, null);
        return false;
    }

    @Override
    public void onReady() {}

    @Override
    public void onLoading(MediaItem mediaItem) {
        Log.i("CalvaRixUiPlatformView", "onLoading");
        Map<String, Object> embedInfo = EmbedInfoMapper.toMap(mediaItem);
        methodChannel.invoke("onLoading", embedInfo, null);
    }

    @Override
    public void onBufferUpdate(long bufferTime) {
        // Sent only over the method channel; unlike state, tracks and speed, no stream event is
        // emitted.
        methodChannel.invoke("onBufferUpdate", bufferTime, null);
    }

    @Override
    public void onProgress(long currTime) {
        methodChannel.invoke("onProgress", currTime, null);
    }

    @Override
    public void onMediaEnded(MediaItem mediaItem) {
        Log.i("CalvaRixUiPlatformView", "onMediaEnded");
        Map<String, Object> embedInfo = EmbedInfoMapper.toMap(mediaItem);
        methodChannel.invoke("onMediaEnded", embedInfo, null);
        // Media end reaches Dart twice: as a method call and, when a sink is set, as a stream
        // event.
        if (eventSink != null) {
            HashMap<String, Object> event = Utils.mapOf("name", "onMediaEnded");
            eventSink.success(event);
        }
    }

    @Override
    public void onLoaded(MediaItem mediaItem) {
        Log.i("CalvaRixUiPlatformView", "onLoaded");
        Map<String, Object> embedInfo = EmbedInfoMapper.toMap(mediaItem);
        methodChannel.invoke("onLoaded", embedInfo, null);
        // Answers the deferred load call and clears it, so a later onLoaded cannot reply again.
        if (pendingResult != null && player != null) {
            pendingResult.success( PlayerData.convertStatus(player.getStatus()) );
            pendingResult = null;
        }

        // After each load the stream also gets the full available and selected track lists, in the
        // same shape as onTracksChanged.
        if (eventSink != null && player != null) {
            TrackInfo[] tracks = player.getTrackArray();
            TrackInfo[] selectedTracks = player.getSelectedTracks();
            HashMap<String, Object> event = Utils.mapOf("name", "onTracksChanged");
            event.put("available", PlayerData.convertTracks(tracks));
            event.put("selected", PlayerData.convertTracks(selectedTracks));
            eventSink.success(event);
        }
    }

    @Override
    public void onError(MediaItem mediaItem, InitError initError) {
        Map<String, Object> embedInfo = EmbedInfoMapper.toMap(mediaItem);
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("embedInfo", embedInfo);
        // The method channel gets the item and the error text together; the stream gets only the
        // text.
        result.put("errorDescription", PlayerData.describeError(initError));
        methodChannel.invoke("onError", result, null);
        if (eventSink != null) {
            HashMap<String, Object> event = Utils.mapOf("name", "onError");
            event.put("errorDescription", PlayerData.describeError(initError));
            eventSink.success(event);
        }
    }

    @Override
    public void onLoadError(MediaItem mediaItem, InitError initError) {
        Log.e("CalvaRixUiPlatformView", "onLoadError " + initError);
        Map<String, Object> embedInfo = EmbedInfoMapper.toMap(mediaItem);
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("embedInfo", embedInfo);
        result.put("errorDescription", PlayerData.describeError(initError));
        methodChannel.invoke("onLoadError", result, null);
        // The stream reports load failures under the same onError name as playback errors; only
        // the method channel tells them apart.
        if (eventSink != null) {
            HashMap<String, Object> event = Utils.mapOf("name", "onError");
            event.put("errorDescription", PlayerData.describeError(initError));
            eventSink.success(event);
        }
    }

    @Override
    public void onInitializationFailure(PlayerViewListener playerViewListener, InitError initError) {}

    /** The player was released: calls wait for the next one. */
    @Override
    public void onPlayerReleased() {
        player = null;
    }

    @Override
    public void onInitializationSuccess(PlayerViewListener playerViewListener, Player player, boolean isFullscreen) {
        this.player = player;
        // Registering the callback is what routes the player's events into this view's methods
        // until dispose removes it.
        player.addCallback(this);
        // Dart learns that the player for this view id is ready.
        methodChannel.invoke("onPlatformPlayerCreated", this.viewId, null);
        if (showControls == false) {
            mediaSessionCompat = new MediaSessionCompat(activity, "CalvaRixUiPlatformView");
            mediaSessionCompat.setActive(true);
            android.support.v4.media.session.MediaControllerCompat sessionController = mediaSessionCompat.getController();
            // The session's compat controller is attached to the window's decor view under a
            // resource tag.
            activity.getWindow().getDecorView().setTag(R.id.media_controller_compat_view_tag, sessionController);
            MediaController mediaController = null;
            if (sessionController != null) {
                // The framework MediaController wraps the compat session's token; if no controller
                // is returned, null is passed to setMediaController.
                mediaController = new MediaController(activity, (MediaSession.Token) sessionController.getSessionToken().getToken());
            }
            activity.setMediaController(mediaController);
            // initiate media session to enable session-level control over the player component
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().build();
            mediaSessionCompat.setMetadata(metadata);

            // link player with media session
            mediaSessionCompat.setCallback(new PlayerSessionCallback(this.player), /* handler */ null);
            // Same mapping as onPlayerStateChanged: paused when idle, ended or not set to play,
            // otherwise playing.
            int initState = player.getPlaybackState() == 1 || player.getPlaybackState() == 4 || !player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;
            if (player != null && showControls == false) {
                // These actions are the ones onPlayerStateChanged copies on each later update;
                // e.g. a player in state 1 publishes paused at its current position and speed.
                mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE).setState(initState,
                        player.getPosition(), player.getSpeed(), SystemClock.elapsedRealtime()).build());
            }
        }
    }

    @Override
    public void onMediaTrack(MediaTrack2 track2) {}

    @Override
    public void onTracksChanged(TrackInfo[] availableTracks, TrackInfo[] selectedTracks) {
        if (eventSink != null) {
            // Same event shape as the track event sent from onLoaded.
            HashMap<String, Object> event = Utils.mapOf("name", "onTracksChanged");
            event.put("available", PlayerData.convertTracks(availableTracks));
            event.put("selected", PlayerData.convertTracks(selectedTracks));
            eventSink.success(event);
        }
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
        if (eventSink != null) {
            HashMap<String, Object> event = Utils.mapOf("name", "onPlaybackSpeedChanged");
            event.put("value", speed);
            eventSink.success(event);
        }
    }
}
