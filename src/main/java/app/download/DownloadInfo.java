/*
 * Holds an immutable status snapshot of one downloaded asset and the helpers that read a media3
 * Download record. fromRecord maps the record's state to a status code and pulls title, folder,
 * poster and duration from the request's UTF-8 JSON data; getScrubPath and parseSecurityLevel read
 * other keys of the same JSON. checkLicenseExpired finds the asset's record by media id, picks a
 * Widevine security level, and asks isLicenseExpired, which builds a DRM session through
 * getLicenseDuration to read how long the offline license remains valid.
 */
package app.download;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;

import app.session.adapter.ComponentFactory;
import app.player2.DrmLevel;
import app.player3.RetryPolicy;
import app.download2.DownloadUtil;
import app.support.Constants;

import model.MediaInfo2;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import offline.download.OfflineDatabase;


import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Status of a downloaded asset, read from its stored download record. */
public final class DownloadInfo {
  /** {@link MediaInfo2} for the asset. */
  public final MediaInfo2 mediaInfo;

  /** Local storage folder of the asset. */
  public final String folder;

  /**
   * Taken from the record's getBytesDownloaded.
   */
  public final long bytesDownloaded;

  /** Download progress in percent, at most 100. */
  public final int progress;

  /**
   * Read with optString, so an absent key gives an empty string rather than null.
   */
  public final String posterPath;

  /** Download status code. */
  public final int status;

  /**
   * fromRecord always stores 1001 here.
   */
  public final int reason;

  /** Error message, if any. */
  public final String reasonDescription;

  /**
   * The record's updateTimeMs.
   */
  public final long lastModifiedTimestamp;

  /**
   * The record's contentLength, which media3 sets to C.LENGTH_UNSET when the size is unknown.
   */
  public final long totalBytes;

  /** Whether the asset has other downloads. */
  public final boolean hasDownloads;

  /** Display title of the asset. */
  public final String displayTitle;


  public DownloadInfo(
      MediaInfo2 asset,
      String folder,
      int status,
      int reason,
      String reasonDescription,
      long lastModifiedTimestamp,
      long totalBytes,
      long bytesDownloaded,
      int progress,
      String posterPath, boolean hasDownloads, String displayTitle) {
    this.mediaInfo = asset;
    this.folder = folder;
    this.status = status;
    this.reason = reason;
    this.reasonDescription = reasonDescription;
    this.lastModifiedTimestamp = lastModifiedTimestamp;
    this.totalBytes = totalBytes;
    this.progress = progress;
    this.posterPath = posterPath;
    this.bytesDownloaded = bytesDownloaded;
    this.hasDownloads = hasDownloads;
    this.displayTitle = displayTitle;
  }

  /**
   * Returns media3's pair of remaining license and playback time in seconds for the stored key
   * set. L1 uses the framework MediaDrm provider; any other level goes through
   * ComponentFactory(3). The session manager is single-session with a five-minute keepalive, and a
   * key set that cannot be restored throws DrmSessionException.
   */
  public static Pair<Long, Long> getLicenseDuration(
      DefaultHttpDataSource.Factory httpDataSourceFactory, DrmLevel drmLevel, byte[] offlineLicenseKeySetId)
      throws DrmSession.DrmSessionException {
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(null, false, httpDataSourceFactory);
    HashMap<String, String> optionalKeyRequestParameters = new HashMap<>();
    UUID uuid = C.WIDEVINE_UUID;
    ExoMediaDrm.Provider factory;
    if (drmLevel == DrmLevel.L1) {
      factory = FrameworkMediaDrm.DEFAULT_PROVIDER;
    } else {
      factory = new ComponentFactory(3);
    }
    RetryPolicy retryPolicy = new RetryPolicy();
    optionalKeyRequestParameters.clear();
    DefaultDrmSessionManager sessionManager =
        new DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, factory)
            .setKeyRequestParameters(optionalKeyRequestParameters)
            .setMultiSession(false)
            .setUseDrmSessionsForClearContent()
            .setPlayClearSamplesWithoutKeys(true)
            .setLoadErrorHandlingPolicy(retryPolicy)
            .setSessionKeepaliveMs(300000L)
            .build(drmCallback);

    OfflineLicenseHelper session = new OfflineLicenseHelper(sessionManager, new DrmSessionEventListener.EventDispatcher());
    return session.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
  }

  /**
   * Media3 states map as queued 0 to 2, stopped 1 to 4, downloading 2 to 3, completed 3 to 5,
   * failed 4 to 6, removing 5 to 7 and restarting 7 to 8; any other value gives 1.
   */
  public static DownloadInfo fromRecord(Download record) {
    String title = null;
    int status = switch (record.state) {
      case 0 -> 2;
      case 1 -> 4;
      case 2 -> 3;
      case 3 -> 5;
      case 4 -> 6;
      case 5 -> 7;
      case 7 -> 8;
      default -> 1;
    };

    JSONObject json = null;

    try {
      // If the data is not valid JSON, every JSON-derived field stays null and the duration stays
      // 0.
      json = new JSONObject(new String(record.request.data, StandardCharsets.UTF_8));
    } catch (JSONException e) {
      Log.getStackTraceString(e);
      char[] chars = Constants.CHARS;
    }
    String posterPath = null;
    String folder = null;

    String description = null;
    long durationMillis = 0;
    boolean savedOffline = false;
    String displayTitle = null;
    if (json != null) {
      // Keys are read in order, so a missing dlspec or dss.meta keeps the fields read earlier and
      // leaves the duration at 0.
      try {
        title = json.optString("title");
        displayTitle = json.optString("displayTitle");
        posterPath = json.optString("posterPath");
        folder = json.optString("localStorageFolder");
        savedOffline = json.optBoolean("saved_offline", false);

        description = json.optString("description");
        json.optString("displayDescription");
        JSONObject downloadSpec = new JSONObject(json.getString("dlspec"));
        // The duration in seconds is read from nested JSON strings; for example "90" becomes 90000
        // ms.
        durationMillis = Long.parseLong(new JSONObject(downloadSpec.getString("dss.meta")).optString("duration", "0")) * 1000;
      } catch (JSONException e) {
        Log.getStackTraceString(e);
        char[] chars = Constants.CHARS;
      }
    }

    // Rounds the fraction, so 99.6 gives 100; an unset percentage of -1 stays -1.
    int percent = Math.round(record.getPercentDownloaded());
    int progress = Math.min(percent, 100);
    // A completed record always reports 100, even if the rounded value is lower.
    if (progress < 100 && record.state == 3) {
      progress = 100;
    }
    MediaInfo2 mediaInfo = new MediaInfo2(2, record.request.id, title, description, durationMillis);
    return new DownloadInfo(
        mediaInfo,
        folder,
        status,
        1001,
        null,
        record.updateTimeMs,
        record.contentLength,
        record.getBytesDownloaded(),
        progress,
        posterPath, savedOffline, displayTitle);
  }

  /**
   * Returns an empty string when the data is not JSON or has no scrub_path key.
   */
  public static String getScrubPath(Download record) {
    JSONObject json;
    String scrubPath = "";
    try {
      json = new JSONObject(new String(record.request.data, StandardCharsets.UTF_8));
    } catch (JSONException e) {
      Log.getStackTraceString(e);
      char[] chars = Constants.CHARS;
      json = null;
    }
    if (json != null) {
      scrubPath = json.optString("scrub_path");
    }
    return scrubPath;
  }

  /**
   * Only the exact strings "L1" and "L3" are recognized; anything else, or unreadable data, gives
   * NOT_SET.
   */
  public static DrmLevel parseSecurityLevel(DownloadRequest info) {
    DrmLevel drmSecurityLevel = DrmLevel.NOT_SET;
    JSONObject json = null;
    String securityLevel = "";
    try {
      json = new JSONObject(new String(info.data, StandardCharsets.UTF_8));
    } catch (JSONException e) {
      Log.getStackTraceString(e);
      char[] chars = Constants.CHARS;
    }
    if (json != null) {
      if (json.has("securityLevel")) {
        try {
          securityLevel = json.getString("securityLevel");
        } catch (JSONException e) {
          Log.getStackTraceString(e);
          char[] chars = Constants.CHARS;
        }
      }
      String string = securityLevel;
      if ("L1".equals(string)) {
        drmSecurityLevel = DrmLevel.L1;
      }
      if ("L3".equals(string)) {
        drmSecurityLevel = DrmLevel.L3;
      }
    }
    return drmSecurityLevel;
  }


  /**
   * Uses the smaller of the two remaining times; for example (3600, 0) gives 0, which counts as
   * expired.
   */
  public synchronized boolean isLicenseExpired(
      DefaultHttpDataSource.Factory httpDataSourceFactory, DrmLevel drmLevel, byte[] offlineLicenseKeySetId)
      throws DrmSession.DrmSessionException {
    Pair<Long, Long> durationRemaining =
        getLicenseDuration(
            httpDataSourceFactory, drmLevel, offlineLicenseKeySetId);
    long licenseDuration = Math.min(durationRemaining.first, durationRemaining.second);
    return licenseDuration <= 0;
  }

  /**
   * Returns true when no download record is found, including when reading the index fails. Returns
   * false when both security levels fail, after logging the first failure.
   */
  public synchronized boolean checkLicenseExpired(Context context) {
    DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
    httpDataSourceFactory.setUserAgent("DownloadStatus");
    Download drmInitData = null;
    try {
      drmInitData = DownloadUtil.getDownloadIndex(context).getDownload(mediaInfo.mediaId);
    } catch (IOException e) {
      Log.getStackTraceString(e);
      char[] chars = Constants.CHARS;
    }
    if (drmInitData == null) {
      return true;
    }
    byte[] licenseKey = drmInitData.request.keySetId;
    DrmLevel securityLevel = parseSecurityLevel(drmInitData.request);
    DrmLevel otherLevel =
        securityLevel == DrmLevel.NOT_SET
            ? DrmLevel.L1
            : securityLevel;
    try {
      return isLicenseExpired(httpDataSourceFactory, otherLevel, licenseKey);
    } catch (DrmSession.DrmSessionException e) {
      // Retry with the other security level before reporting the first failure.
      DrmLevel otherLevel2 =
          otherLevel == DrmLevel.L1
              ? DrmLevel.L3
              : DrmLevel.L1;
      try {
        return isLicenseExpired(httpDataSourceFactory, otherLevel2, licenseKey);
      } catch (DrmSession.DrmSessionException e2) {
        JSONObject json = new JSONObject();
        try {
          // The stored context names the level of the second attempt, while the logged exception
          // is the first one.
          json.put("securityLevel", otherLevel2);
          OfflineDatabase.getInstance(context).logError(e, json.toString(), true);
          return false;
        } catch (JSONException ignored) {
          return false;
        }
      }
    }
  }
}
