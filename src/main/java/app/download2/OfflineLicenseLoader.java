/*
 * Obtains an offline DRM licence for a download and writes the outcome into the DataLoadTask's
 * fields instead of returning it. fetch builds a JSON request from the token, video id and
 * playback info, then creates a PlaybackLoader for the licence server. It asks that loader's
 * player for a licence for the first DRM-protected format found through the task's callback.
 * Success sets task.result to a DrmInfo holding the key set id; every failure sets
 * task.cachedResult to a DownloadError instead.
 */
package app.download2;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.drm.DrmSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.player3.LicenseException;
import offline.download.DownloadError;
import offline.download.DrmInfo;
import offline.download.PlaybackLoader;
import offline.download.PlaybackRequest;
import settings.DownloadSettings;

/**
 * Fetches the offline licence of a DRM download (DataLoadTask's background work): the DRM format
 * from the prepared helper, the licence through PlaybackLoader's OfflineLicenseHelper. The task gets
 * the key set id as its result, or the error (the licence's HTTP status, code 5130 or the server's
 * code, the response code).
 */
public final class OfflineLicenseLoader {
    public final Context context;
    public final PlaybackRequest config;
    public final DataLoadTask task;

    public OfflineLicenseLoader(Context context, PlaybackRequest config, DataLoadTask task) {
        this.context = context;
        this.config = config;
        this.task = task;
    }

    public void fetch() {
        try {
            String request = new JSONObject().put("token", config.drmToken).put("videoId", config.videoId)
                    .put("playbackInfo", config.playbackInfo).toString();
            PlaybackLoader loader = new PlaybackLoader(context, DownloadSettings.createHttpDataSourceFactory(), config.licenseServer,
                    new java.util.ArrayList(), request, null, false);
            // A loader without a player is reported with the generic code 5130 and -1 in the other
            // two fields.
            if (loader.player == null) {
                task.cachedResult = new DownloadError(-1, 5130, -1);
                return;
            }
            byte[] keySetId = loader.player.downloadLicense(findDrmFormat());
            // The security level is recorded as the fixed string L3.
            task.result = new DrmInfo(keySetId, "L3", null);
        } catch (DrmSession.DrmSessionException e) {
            Log.getStackTraceString(e);
            Throwable cause = e.getCause();
            // Walks the cause chain, since the LicenseException may be wrapped several levels
            // deep.
            while (cause != null && !(cause instanceof LicenseException)) {
                cause = cause.getCause();
            }
            if (cause != null) {
                LicenseException licenseException = (LicenseException) cause;
                // A positive server status is kept as the code, and zero or negative falls back to
                // 5130. Example: statusCode 403 gives code 403, while statusCode 0 gives 5130.
                int code = licenseException.statusCode > 0 ? licenseException.statusCode : 5130;
                task.cachedResult = new DownloadError(licenseException.responseCode, code, licenseException.errorType);
            } else {
                task.cachedResult = new DownloadError(-1, 5130, -1);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            // findDrmFormat's IllegalArgumentException for content without a DRM format also ends
            // here, as code 3106.
            task.cachedResult = new DownloadError(-1, 3106, -1);
        }
    }

    private Format findDrmFormat() {
        // Only the tracks of period 0 are searched, and the first format with drmInitData, in
        // group order, wins.
        for (Tracks.Group group : task.callback.getTracks(0).getGroups()) {
            TrackGroup trackGroup = group.getMediaTrackGroup();
            for (int index = 0; index < trackGroup.length; index++) {
                if (trackGroup.getFormat(index).drmInitData != null) {
                    return trackGroup.getFormat(index);
                }
            }
        }
        throw new IllegalArgumentException("no DRM format");
    }
}
