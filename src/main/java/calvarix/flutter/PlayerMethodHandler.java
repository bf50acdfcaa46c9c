/*
 * Handles method calls in one of two roles chosen by mode: mode 0 starts pre-caching of a media
 * item, and any other mode stores playback settings in shared preferences. Pre-caching lazily
 * creates the shared PreCacheManager, builds the item's metadata URL and a MediaItem, and lets
 * MetaFetcher fetch it with a PreCacheCallback. The settings branch writes the buffer goal and
 * playback mode for the player, and the raw mode string for CalvaRixUiPlatformView.dispose.
 */
package calvarix.flutter;

import android.content.Context;
import android.content.SharedPreferences;

import app.player.callbacks.MediaItem;
import app.support.Constants;

import cachelimits.SizeLimiter;

import channel.MethodHandler;
import channel.MethodInvocation;
import channel.MethodResult;

import codec.IdCodec;

import events.PreCacheCallback;

import java.util.HashMap;

import app.bridge2.MetaFetcher;

import precache.PreCacheManager;

import settings.PlaybackModes;

import text.TextUtil;

import trace.Tracer;

public final class PlayerMethodHandler implements MethodHandler {
    public final Context context;
    public final int mode;

    public PlayerMethodHandler(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodInvocation call, MethodResult result) {
        // mode is fixed at construction, so one instance serves only one of the two call sets.
        switch (mode) {
            case 0:
                switch (call.method) {
                    case "calvaRixPreCaching":
                        HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
                        // Without a mediaId the call does nothing; the other keys are optional.
                        if (arguments != null && arguments.containsKey("mediaId")) {
                            String mediaId = (String) arguments.get("mediaId");
                            String vdoLanguageCode = null;
                            if (arguments.containsKey("vdoLanguageCode")) {
                                vdoLanguageCode = (String) arguments.get("vdoLanguageCode");
                            }

                            String vdoCustomPlayerId = null;
                            if (arguments.containsKey("vdoCustomPlayerId")) {
                                vdoCustomPlayerId = (String) arguments.get("vdoCustomPlayerId");
                            }

                            // -1 marks an absent size, leaving the SizeLimiter's own value; e.g.
                            // cacheSizeInMb 200 overrides it with 200.
                            int cacheSizeInMb = -1;
                            if (arguments.containsKey("cacheSizeInMb")) {
                                cacheSizeInMb = (int) arguments.get("cacheSizeInMb");
                            }

                            SizeLimiter cacheConfig = new SizeLimiter(5);
                            if (cacheSizeInMb != -1) {
                                cacheConfig.sizeInMegabytes = cacheSizeInMb;
                            }

                            // the shared manager is created once; its config is taken from the first request
                            PreCacheManager manager = PreCacheManager.instance;
                            // Double-checked creation: the unlocked read is repeated under LOCK so
                            // two concurrent first requests still create a single manager.
                            if (manager == null) {
                                synchronized (PreCacheManager.LOCK) {
                                    manager = PreCacheManager.instance;
                                    if (manager == null) {
                                        // The application context is kept rather than the caller's
                                        // context, since the manager is held in a static field
                                        // beyond this call.
                                        Context applicationContext = context.getApplicationContext();
                                        manager = new PreCacheManager(applicationContext);
                                        PreCacheManager.instance = manager;
                                        PreCacheManager.config = cacheConfig;
                                    }
                                }
                            }

                            String metaUrl = Constants.serverUrl("https://dev.ralronia.com/api/meta/").concat(mediaId);
                            // A non-empty custom player id is appended through TextUtil.join; an
                            // empty id is treated like null.
                            if (vdoCustomPlayerId != null && vdoCustomPlayerId.length() != 0) {
                                metaUrl = TextUtil.join(metaUrl, "/player/", vdoCustomPlayerId);
                            }
                            MetaFetcher fetcher = new MetaFetcher(manager.context);
                            String[] emptyArray = new String[0];
                            HashMap<String, Object> extras = new HashMap<>();
                            Tracer tracer = Tracer.get(null);
                            if (tracer != null) {
                                tracer.tick();
                            }
                            String encodedId = null;
                            try {
                                encodedId = IdCodec.encode(mediaId);
                            } catch (Exception e) {
                                // the item is still requested without the encoded id
                            }
                            if (tracer != null) {
                                tracer.tick();
                            }
                            if (tracer != null) {
                                tracer.tick();
                            }
                            // The language code goes both to the fetch and into the MediaItem, and
                            // the callback is given the manager and the original mediaId.
                            fetcher.fetch(metaUrl, vdoLanguageCode,
                                    new MediaItem(null, encodedId, null, false, null, 0L, 2147483647L, Integer.MIN_VALUE, true, -1,
                                    true, false, false, Integer.MAX_VALUE, emptyArray, false, true, false, null, extras, null,
                                    false, vdoLanguageCode, null, null), new PreCacheCallback(manager, mediaId));
                        }
                        break;
                }
                // Method names other than the one handled in each mode fall through and return
                // without action.
                return;
            default:
                switch (call.method) {
                    case "applyVdoPlaybackSettings":
                        HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
                        if (arguments != null) {
                            // maxBufferMs is read as an int and stored as BUFFERING_GOAL_MS.
                            int maxBufferSize = (int) arguments.get("maxBufferMs");
                            String vdoPlaybackMode = (String) arguments.get("vdoPlaybackMode");

                            // Mode 1 is the default for null or unrecognised strings; e.g. the
                            // app-exit value gives 3 and the back-press value gives 2, then
                            // PlaybackModes.nameOf turns the number into the stored name.
                            int playbackMode = 1;
                            if (vdoPlaybackMode != null && vdoPlaybackMode.equals("VdoPlaybackMode.continuePlaybackOnBackPress")) {
                                playbackMode = 2;
                            } else if (vdoPlaybackMode != null && vdoPlaybackMode.equals("VdoPlaybackMode.continuePlaybackOnAppExit")) {
                                playbackMode = 3;
                            }

                            SharedPreferences sharedPrefs = context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE);
                            // Putting null removes the download location key.
                            sharedPrefs.edit().putString("VDO_DOWNLOAD_LOCATION", null).apply();
                            // Each setting is committed by its own apply, so the three writes are
                            // separate edits.
                            sharedPrefs.edit().putString("VDO_REQUESTED_PLAYBACK_MODE", PlaybackModes.nameOf(playbackMode)).apply();
                            sharedPrefs.edit().putInt("BUFFERING_GOAL_MS", maxBufferSize).apply();

                            // The raw Dart enum string is stored here for
                            // CalvaRixUiPlatformView.dispose, which compares it exactly to decide
                            // whether to stop the player.
                            SharedPreferences sharedPrefs2 = context.getSharedPreferences("com.ralronia.flutter.sharedprefs", Context.MODE_PRIVATE);
                            sharedPrefs2.edit().putString("vdoPlaybackMode",vdoPlaybackMode).apply();
                        }
                        break;
                }

                return;
        }
    }
}
