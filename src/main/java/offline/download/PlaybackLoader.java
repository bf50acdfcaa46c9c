package offline.download;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralronia.aegis.analytics.internal.AppAnalytics;

import app.player.callbacks.PlaybackParams;
import app.support.Constants;

import drm.DrmLoadErrorPolicy;
import drm.LicenseDataSource;

import events.ActionCallback;

import drm.d0_2;
import drm.e0_2;
import drm.l0_2;
import drm.n_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import protection.DrmInfo;
import tracking.AnalyticsTracker;

/**
 * Builds the license-fetching helper for offline playback. Any failure during setup is logged
 * rather than thrown, so player stays null and callers must check it. A malformed request or
 * license url is the exception: it throws.
 */
public final class PlaybackLoader {

    public String playbackUrl;

    public String licenseUrl;

    // helper used to fetch licenses for offline playback
    public l0_2 player;

    public PlaybackLoader(Context context, v1.i_2 dataSourceFactory, String licenseUrl, ArrayList fallbackUrls,
            String playbackRequest, DrmInfo drmInfo, boolean audioOnly) throws JSONException {
        // Without a request the license url is used unchanged as the playback url. Only the
        // request path below replaces it.
        String playbackUrl = licenseUrl;
        boolean idRequired;
        if (playbackRequest != null) {
            idRequired = true;
        } else {
            idRequired = false;
        }
        PlaybackParams mediaItem;
        if (idRequired) {
            // extract playback url by stripping the trailing "/wv" from license url
            try {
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
            // Token validity picks the branch. A missing "token" key throws JSONException out of
            // the constructor.
            boolean validToken = Constants.isValidToken(requestJson.getString("token"));
            String token = requestJson.getString("token");

            if (validToken) {
                String videoId = requestJson.getString("videoId");
                String normalizedVideoId;
                try {
                    // Any exception in this block, including one from normalizing, is reported
                    // with the videoId message.
                    if (!Constants.isValidToken(token)) {
                        throw new IllegalArgumentException("token is not in required format");
                    }
                    normalizedVideoId = Constants.normalizedVideoValue(videoId);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("videoId is not in required format");
                }
                // The two branches differ only in the second argument (normalized videoId vs
                // playbackInfo) and the eighth (Integer.MIN_VALUE vs 0).
                mediaItem = new PlaybackParams(token, normalizedVideoId, null, false, null, 0L, 2147483647L,
                        Integer.MIN_VALUE, true, -1, true, false, false, Integer.MAX_VALUE, new String[0], false, true,
                        false, null, new HashMap<>(), null, false, null, null, null);
            } else {
                String playbackInfo = requestJson.getString("playbackInfo");
                mediaItem = new PlaybackParams(token, playbackInfo, null, false, null, 0L, 2147483647L, 0, true, -1,
                        true, false, false, Integer.MAX_VALUE, new String[0], false, true, false, null,
                        new HashMap<>(), null, false, null, null, null);
            }
        } else {
            // With no request, sessionId and sessionKey below are passed as null.
            mediaItem = null;
        }

        char[] tag = Constants.PTAG;
        // A null context is accepted here, but getResources() below then throws; that is caught
        // and player stays null.
        String applicationName = context == null ? null : context.getApplicationContext().getPackageName();
        boolean analyticsEnabled = AppAnalytics.enabled;
        String analyticsId = AppAnalytics.getAnalyticsId(context);

        HashMap customCredentials;
        try {
            Object emptyDrmFormat = l0_2.f;
            customCredentials = new HashMap<>();
            UUID nilScheme = s1.j_2.a;
        } catch (Exception ex) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(ex));
            // Returning here leaves player null.
            return;
        }
        c2.h_2 defaultProvider = d0_2.A;
        try {
            int[] preferredAudioLanguages = new int[0];
            UUID scheme = s1.j_2.d;

            // Audio-only downloads get their own instance instead of the shared default.
            c2.h_2 manager = audioOnly ? new c2.h_2(1) : defaultProvider;

            DrmLoadErrorPolicy retryPolicy = new DrmLoadErrorPolicy();
            customCredentials.clear();

            Resources resources = context.getResources();

            String sessionId = mediaItem != null ? mediaItem.sessionId : null;
            String sessionKey = mediaItem != null ? mediaItem.sessionKey : null;

            e0_2 drmCallback = new e0_2(playbackUrl, false, dataSourceFactory);
            ActionCallback chunkSourceCallback = new ActionCallback(23, this);
            AnalyticsTracker tracker = new AnalyticsTracker(analyticsId);

            LicenseDataSource licenseDataSource = new LicenseDataSource(resources, applicationName, idRequired,
                    sessionId, sessionKey, drmInfo, playbackUrl, fallbackUrls, drmCallback, chunkSourceCallback,
                    tracker);

            h2.h_2 licenseFetcher = new h2.h_2(scheme, manager, licenseDataSource, customCredentials, false,
                    preferredAudioLanguages, true, retryPolicy, 300000L);

            // Reached only if every step above succeeded.
            this.player = new l0_2(licenseFetcher, new n_2());
        } catch (Exception ex) {
            Log.e(PlaybackLoader.class.getName(), Log.getStackTraceString(ex));
        }
    }
}
