package app.download;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import drm.DefaultDrmSession;
import drm.DrmDefaults;
import drm.EventDispatcher;
import drm.LicenseCallback;
import drm.ProvisionResult;
import drm.SessionHolder;

import app.session.adapter.ComponentFactory;
import app.player2.DrmLevel;
import app.player3.RetryPolicy;
import store.DownloadComponents;
import store.DownloadProvider;
import app.support.Constants;

import model.MediaInfo2;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import offline.download.OfflineDatabase;

import records.DrmInitData;
import records.RequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import scheme.DrmSchemeIds;

import encoding.TextEncoding;

import http.HttpDataSourceFactory;

/** Status of a downloaded asset, read from its stored download record. */
public final class DownloadInfo {
  /** {@link MediaInfo2} for the asset. */
  public final MediaInfo2 asset;

  /** Local storage folder of the asset. */
  public final String folder;

  public final long durationMillis;

  /** Download progress in percent, at most 100. */
  public final int progress;

  public final String summary;

  /** Download status code. */
  public final int status;

  /**
   * fromRecord always sets this to 1001.
   */
  public final int reason;

  /** Error message, if any. */
  public final String errorMessage;

  public final long downloadedBytes;

  public final long totalBytes;

  /** Whether the asset was saved for offline use. */
  public final boolean savedOffline;

  /** Display title of the asset. */
  public final String displayTitle;


  public DownloadInfo(
      MediaInfo2 asset,
      String folder,
      int status,
      int reason,
      String errorMessage,
      long downloadedBytes,
      long totalBytes,
      long durationMillis,
      int progress,
      String description, boolean savedOffline, String displayTitle) {
    this.asset = asset;
    this.folder = folder;
    this.status = status;
    this.reason = reason;
    this.errorMessage = errorMessage;
    this.downloadedBytes = downloadedBytes;
    this.totalBytes = totalBytes;
    this.progress = progress;
    this.summary = description;
    this.durationMillis = durationMillis;
    this.savedOffline = savedOffline;
    this.displayTitle = displayTitle;
  }

  /**
   * Builds a one-off DRM session and asks it for the time left on the stored offline license. Only
   * L1 uses the default component factory; L3 and NOT_SET both get ComponentFactory(3).
   * ProvisionResult is thrown out to the caller, which checkLicenseExpired relies on to retry at
   * another level.
   */
  public static Pair<Long, Long> getLicenseDuration(
      HttpDataSourceFactory httpDataSourceFactory, DrmLevel drmLevel, byte[] offlineLicenseKeySetId)
      throws ProvisionResult {
    LicenseCallback drmCallback = new LicenseCallback(null, false, httpDataSourceFactory);
    HashMap<String, String> optionalKeyRequestParameters = new HashMap<>();
    UUID uuid = DrmSchemeIds.DEFAULT_UUID;
    ComponentFactory factory;
    if (drmLevel == DrmLevel.L1) {
      factory = DrmDefaults.DEFAULT_FACTORY;
    } else {
      factory = new ComponentFactory(3);
    }
    RetryPolicy retryPolicy = new RetryPolicy();
    optionalKeyRequestParameters.clear();
    DefaultDrmSession sessionManager =
        new DefaultDrmSession(
            DrmSchemeIds.SCHEME_UUID,
            factory,
            drmCallback,
            optionalKeyRequestParameters,
            false,
            new int[]{},
            true,
            retryPolicy,
            300000L);

    SessionHolder session = new SessionHolder(sessionManager, new EventDispatcher());
    return session.getDurationRemaining(offlineLicenseKeySetId);
  }

  /**
   * Maps record.state to a status code: 0→2, 1→4, 2→3, 3→5, 4→6, 5→7, 7→8, and any other state,
   * including 6, →1. Status 5 is the one DownloadTracker reports as completed.
   */
  public static DownloadInfo fromRecord(DrmInitData record) {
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

    // If the request data is not valid JSON, title, folder and the other text fields stay null and
    // the duration stays 0.
    JSONObject json = null;

    try {
      json = new JSONObject(new String(record.request.data, TextEncoding.DEFAULT));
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
      try {
        // optString gives "" for a missing key. A failure later in this block keeps the fields
        // already read and leaves the duration at 0.
        title = json.optString("title");
        displayTitle = json.optString("displayTitle");
        posterPath = json.optString("posterPath");
        folder = json.optString("localStorageFolder");
        savedOffline = json.optBoolean("saved_offline", false);

        description = json.optString("description");
        json.optString("displayDescription");
        JSONObject downloadSpec = new JSONObject(json.getString("dlspec"));
        // The stored duration is in whole seconds, for example "125" becomes 125000 ms; a missing
        // key gives 0.
        durationMillis = Long.parseLong(new JSONObject(downloadSpec.getString("dss.meta")).optString("duration", "0")) * 1000;
      } catch (JSONException e) {
        Log.getStackTraceString(e);
        char[] chars = Constants.CHARS;
      }
    }

    // The percent is rounded and capped at 100. Records in state 3 are raised to 100, so 99.4
    // rounds to 99 and is then lifted to 100.
    int percent = Math.round(record.progress.percent);
    int min = Math.min(percent, 100);
    if (min < 100 && record.state == 3) {
      min = 100;
    }
    MediaInfo2 mediaInfo = new MediaInfo2(2, record.request.getItem().id, title, description, durationMillis);
    return new DownloadInfo(
        mediaInfo,
        folder,
        status,
        1001,
        null,
        record.downloadedBytes,
        record.totalBytes,
        record.progress.amount,
        min,
        posterPath, savedOffline, displayTitle);
  }

  /**
   * Returns "" when the data is not JSON or has no scrub_path key, and never returns null.
   */
  public static String getScrubPath(DrmInitData record) {
    JSONObject json;
    String scrubPath = "";
    try {
      json = new JSONObject(new String(record.request.data, TextEncoding.DEFAULT));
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
   * Only the exact strings "L1" and "L3" are recognised. A missing key, any other value, or
   * unreadable data gives NOT_SET.
   */
  public static DrmLevel parseSecurityLevel(RequestInfo info) {
    DrmLevel drmSecurityLevel = DrmLevel.NOT_SET;
    JSONObject json = null;
    String securityLevel = "";
    try {
      json = new JSONObject(new String(info.data, TextEncoding.DEFAULT));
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
   * The two remaining durations are combined by taking the smaller one. Anything at or below zero
   * counts as expired, so (3600, 0) is expired.
   */
  public synchronized boolean isLicenseExpired(
      HttpDataSourceFactory httpDataSourceFactory, DrmLevel drmLevel, byte[] offlineLicenseKeySetId)
      throws ProvisionResult {
    Pair<Long, Long> durationRemaining =
        getLicenseDuration(
            httpDataSourceFactory, drmLevel, offlineLicenseKeySetId);
    long licenseDuration = Math.min(durationRemaining.first, durationRemaining.second);
    return licenseDuration <= 0;
  }

  /**
   * Returns true when no stored download is found, which also covers an IOException from the
   * index. NOT_SET is tried as L1 first.
   */
  public synchronized boolean checkLicenseExpired(Context context) {
    HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory();
    httpDataSourceFactory.userAgent = "DownloadStatus";
    DownloadComponents downloadComponents = DownloadProvider.get(context);
    DrmInitData drmInitData = null;
    try {
      drmInitData = downloadComponents.downloadIndex.getDownload(asset.id);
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
    } catch (ProvisionResult e) {
      // Retry with the other security level before reporting the first failure.
      DrmLevel otherLevel2 =
          otherLevel == DrmLevel.L1
              ? DrmLevel.L3
              : DrmLevel.L1;
      try {
        return isLicenseExpired(httpDataSourceFactory, otherLevel2, licenseKey);
      } catch (ProvisionResult e2) {
        // The first exception is logged, together with the last level that was tried.
        JSONObject json = new JSONObject();
        try {
          json.put("securityLevel", otherLevel2);
          OfflineDatabase.getInstance(context).logError(e, json.toString(), true);
          // When both levels fail to provision, the license is reported as not expired.
          return false;
        } catch (JSONException ignored) {
          return false;
        }
      }
    }
  }
}
