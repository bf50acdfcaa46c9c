/*
 * Builds an OfflineLicenseHelper for Widevine keys whose key requests go through a LicenseFetcher
 * wrapped around an HttpMediaDrmCallback. When a playback request JSON is given, the constructor
 * derives the playback URL by cutting the license URL at "/wv". It also turns the request's token,
 * together with either its videoId or its playbackInfo, into a MediaItem whose values are handed
 * to the fetcher. Without a request, the license URL is used unchanged. A URL without the marker
 * or a bad videoId throws IllegalArgumentException, and missing JSON keys throw JSONException.
 * Failures during DRM setup are only logged and leave player null, so callers must check it before
 * use.
 */
package offline.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import app.player.callbacks.MediaItem;
import app.player3.LicenseFetcher;
import app.player3.RetryPolicy;
import app.session.adapter.ComponentFactory;
import app.support.Constants;

import analytics.ActionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import config.ConfigHolder;
import drmconfig.DrmInfo;

public final class PlaybackLoader {

    public String playbackUrl;

    public String licenseUrl;

    // helper used to fetch licenses for offline playback
    public OfflineLicenseHelper player;

    /**
     * A null playbackRequest leaves idRequired false and mediaItem null, and licenseUrl then
     * serves directly as the playback URL.
     */
    public PlaybackLoader(Context context, DataSource.Factory dataSourceFactory, String licenseUrl, ArrayList fallbackUrls,
            String playbackRequest, DrmInfo drmInfo, boolean audioOnly) throws JSONException {
        String playbackUrl = licenseUrl;
        boolean idRequired;
        if (playbackRequest != null) {
            idRequired = true;
        } else {
            idRequired = false;
        }
        MediaItem mediaItem;
        if (idRequired) {
            // extract playback url by stripping the trailing "/wv" from license url
            try {
                // Cuts at the first "/wv", dropping it and everything after it; for example
                // "a/b/wv/x" yields "a/b". A missing marker, or a null licenseUrl, surfaces as
                // IllegalArgumentException from the catch below.
                int index = licenseUrl.indexOf("/wv");
                if (index < 0) {
                    throw new IllegalArgumentException();
                }
                playbackUrl = licenseUrl.substring(0, index);
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

            // other details from request json
            JSONObject requestJson = new JSONObject(playbackRequest);
            // The token format picks the MediaItem form: a media token is paired with the encoded
            // videoId, and anything else with the request's playbackInfo. A missing token, videoId
            // or playbackInfo key throws JSONException out of the constructor.
            boolean validToken = Constants.isMediaToken(requestJson.getString("token"));
            String token = requestJson.getString("token");

            if (validToken) {
                String videoId = requestJson.getString("videoId");
                String normalizedVideoId;
                try {
                    if (!Constants.isMediaToken(token)) {
                        throw new IllegalArgumentException("token is not in required format");
                    }
                    // Any failure from encodeKey is rethrown as IllegalArgumentException with the
                    // videoId format message.
                    normalizedVideoId = Constants.encodeKey(videoId);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("videoId is not in required format");
                }
                mediaItem = new MediaItem(token, normalizedVideoId, null, false, null, 0L, 2147483647L,
                        Integer.MIN_VALUE, true, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true,
                        false, null, new HashMap<>(), null, false, null, null, null);
            } else {
                String playbackInfo = requestJson.getString("playbackInfo");
                mediaItem = new MediaItem(token, playbackInfo, null, false, null, 0L, 2147483647L, 0, true, -1,
                        true, false, false, Integer.MAX_VALUE, new String[0], false, true, false, null,
                        new HashMap<>(), null, false, null, null, null);
            }
        } else {
            mediaItem = null;
        }

        char[] tag = Constants.PTAG;
        // A null context gives a null application name here rather than an exception.
        String applicationName = context == null ? null : context.getApplicationContext().getPackageName();
        boolean analyticsEnabled = AppAnalytics.enabled;
        String analyticsId = AppAnalytics.getAnalyticsId(context);

        HashMap customCredentials;
        try {
            customCredentials = new HashMap<>();
            UUID nilScheme = C.UUID_NIL;
        } catch (Exception ex) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(ex));
            return;
        }
        ExoMediaDrm.Provider defaultProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        try {
            int[] preferredAudioLanguages = new int[0];
            UUID scheme = C.WIDEVINE_UUID;

            // Audio-only loads use ComponentFactory(1) as the DRM provider, and all others use the
            // framework default.
            ExoMediaDrm.Provider manager = audioOnly ? new ComponentFactory(1) : defaultProvider;

            RetryPolicy retryPolicy = new RetryPolicy();
            // The map is empty when handed to the builder, so no extra key request parameters are
            // sent.
            customCredentials.clear();

            Resources resources = context.getResources();

            // Both values stay null when no playback request was given, matching idRequired being
            // false.
            String sessionId = mediaItem != null ? mediaItem.token : null;
            String sessionKey = mediaItem != null ? mediaItem.playbackInfo : null;

            // playbackUrl becomes the default license URL. With the false flag, a URL carried in
            // the key request itself takes precedence over it.
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(playbackUrl, false, dataSourceFactory);
            ActionCallback chunkSourceCallback = new ActionCallback(23, this);
            ConfigHolder tracker = new ConfigHolder(analyticsId);

            LicenseFetcher licenseDataSource = new LicenseFetcher(resources, applicationName, idRequired,
                    sessionId, sessionKey, drmInfo, playbackUrl, fallbackUrls, drmCallback, chunkSourceCallback,
                    tracker);

            // Builds a single-session Widevine manager. The empty array keeps clear content off
            // DRM sessions, clear samples may play before keys arrive, and released sessions are
            // kept alive for 300000 ms (five minutes). LicenseFetcher is the callback that
            // executes key requests.
            DefaultDrmSessionManager licenseFetcher = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(scheme, manager).setKeyRequestParameters(customCredentials)
                    .setMultiSession(false).setUseDrmSessionsForClearContent(preferredAudioLanguages)
                    .setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(retryPolicy)
                    .setSessionKeepaliveMs(300000L).build(licenseDataSource);

            // player is assigned only as the last step, so any exception above leaves it null.
            this.player = new OfflineLicenseHelper(licenseFetcher, new DrmSessionEventListener.EventDispatcher());
        } catch (Exception ex) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(ex));
        }
    }
}
