/*
 * Supplies the player with a DRM session manager for each media item. get returns DRM_UNSUPPORTED
 * when the item has no DRM configuration. Otherwise it reuses one cached DefaultDrmSessionManager
 * until the configuration changes. createVdoSession builds that manager from the license request
 * headers, which act as a string parameter map (OTP, playback info, video id, fallback servers and
 * flags) feeding a LicenseFetcher that wraps an HttpMediaDrmCallback for the license URI. lock
 * guards the cache fields so concurrent get calls share one manager.
 */
package drm;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import analytics.ActionCallback;
import config.ConfigHolder;
import java.util.Map;
import androidx.media3.datasource.DefaultHttpDataSource;
import drmconfig.DrmInfo;
import license.EnforcedMediaDrmProvider;
import app.player3.LicenseFetcher;
import app.player3.RetryPolicy;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.*;
import text.CharTable;
import androidx.media3.common.util.Util;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import com.ralronia.aegis.analytics.internal.AppAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public final class DrmSessionManager implements DrmSessionManagerProvider {
	
	// 0: plain HTTP license sessions, 1: sessions built from the vdo parameters
	public final int mode;
	
	public Context context; // set only by the Context constructor
	public ActionCallback provisioner; // set only by the Context constructor
	
	/**
	 * Guards drmConfiguration and cachedSession together, so the comparison and any rebuild in get
	 * happen as one step.
	 */
	public final Object lock;
	
	public String userAgent;
	/**
	 * Last configuration a manager was built for; get compares it by value, not identity.
	 */
	public MediaItem.DrmConfiguration drmConfiguration;
	public DefaultDrmSessionManager cachedSession;
	
	public DrmSessionManager(Context context) {
		this.mode = 1;
		this.provisioner = new ActionCallback(24, this);
		this.context = context;
		this.lock = new Object();
		if (this.userAgent == null) {
			boolean vdo3MediaPlayer = AppAnalytics.enabled;
			// Default user agent handed to ConfigHolder for the license fetcher; the per-item
			// userAgent parameter configures the HTTP data source separately.
			userAgent = AppAnalytics.getUserAgent(context);
		}
	}
	
	@Override
	public final androidx.media3.exoplayer.drm.DrmSessionManager get(MediaItem mediaInfo) {
		switch (mode) {
			default:
				// getClass throws NullPointerException when the item has no local configuration,
				// before drmConfiguration is read.
				mediaInfo.localConfiguration.getClass();
				MediaItem.DrmConfiguration drmConfig = mediaInfo.localConfiguration.drmConfiguration;
				if (drmConfig == null) {
					return androidx.media3.exoplayer.drm.DrmSessionManager.DRM_UNSUPPORTED;
				} else {
					synchronized (lock) {
						// Util.areEqual uses equals, so an equal configuration arriving on a new
						// MediaItem keeps the existing manager and its sessions.
						if (!Util.areEqual(drmConfig, drmConfiguration)) {
							drmConfiguration = drmConfig;
							cachedSession = createVdoSession(drmConfig);
						}
						// Forces a NullPointerException if the build produced no manager, instead
						// of returning null to the player.
						cachedSession.getClass();
						return cachedSession;
					}
				}
		}
	}
	
	public final DefaultDrmSessionManager createVdoSession(MediaItem.DrmConfiguration config) {
		// Each get below may return null, and the casts assume every present value is a String.
		Map<String, String> params = config.licenseRequestHeaders;
		Object packageName = params.get("packageName");
		String packageNameVal = (String) packageName;
		Object failWithExpiry = params.get("failOnKeyRequestWithExpiry");
		String failWithExpiryVal = (String) failWithExpiry;
		Object wrapped = params.get("wrapped");
		String wrappedVal = (String) wrapped;
		Object otp = params.get("otp");
		String otpVal = (String) otp;
		Object localKey = params.get("playbackInfo");
		String localKeyVal = (String) localKey;
		Object vdoVideoId = params.get("videoId");
		String vdoVideoIdVal = (String) vdoVideoId;
		String licenseServer = null;
		Uri configUri = config.licenseUri;
		if (configUri != null) licenseServer = configUri.toString();
		Object clientUtc = params.get("integrityCloudId");
		String clientUtcVal = (String) clientUtc;
		Object llParams = params.get("fallbackLicenseServerArray");
		String llParamsVal = (String) llParams;
		Object referer = params.get("href");
		String refererVal = (String) referer;
		Object userAgent = params.get("userAgent");
		String userAgentVal = (String) userAgent;
		Object offlinePlayback = params.get("offlinePlayback");
		String offlinePlaybackVal = (String) offlinePlayback;
		Object viewId = params.get("playerViewId");
		String viewIdVal = (String) viewId;
		Object rawValue = params.get("l3EnforcementValue");
		// A missing value counts as "false"; only the exact string "true" enables the enforced
		// provider.
		boolean enforceValue = ((String) (rawValue == null ? "false" : rawValue)).equals("true");
		
		int offlinePlaybackPolicy = 0;
		DrmInfo drmInfo = new DrmInfo(this.context, otpVal, clientUtcVal);
		// Flags are set only when the value equals its own key name, e.g. wrapped="wrapped" gives
		// true, while wrapped="yes" or no entry gives false.
		boolean wrappedContent = wrappedVal != null && wrappedVal.equals("wrapped");
		boolean offlinePlaybackEnabled = offlinePlaybackVal != null && offlinePlaybackVal.equals("offlinePlayback");
		// Policy 1 selects the default load error policy further down; 0 selects RetryPolicy.
		if (offlinePlaybackEnabled) offlinePlaybackPolicy = 1;
		boolean failOnKeyRequestWithExpiry = failWithExpiryVal != null && failWithExpiryVal.equals("failOnKeyRequestWithExpiry");
		byte[] localKey_ = config.getKeySetId();
		
		ArrayList emptyServers = new ArrayList();
		ArrayList licenseServers;
		// Parses a JSON array of fallback server strings; ["a","b"] yields two entries, while
		// malformed JSON or a missing parameter yields an empty list.
		if (llParamsVal != null) {
			try {
				char[] chars = CharTable.CHARS;
				licenseServers = new ArrayList();
				JSONArray jsonArray = new JSONArray(llParamsVal);
				
				int i = 0;
				while (i < jsonArray.length()) {
					String uri = jsonArray.getString(i);
					licenseServers.add(uri);
					++i;
				}
			}
			catch (JSONException e) {
				Log.getStackTraceString(e);
				char[] chars = CharTable.CHARS;
				licenseServers = emptyServers;
			}
		} else {
			licenseServers = emptyServers;
		}
		
		DefaultHttpDataSource.Factory httpDataSource = new DefaultHttpDataSource.Factory();
		httpDataSource.setUserAgent(userAgentVal);
		
		// The true argument makes the callback use licenseServer even when a key request carries
		// its own URL.
		HttpMediaDrmCallback method = new HttpMediaDrmCallback(licenseServer, true, httpDataSource);
		LicenseFetcher drmCallback = new LicenseFetcher(this.context.getResources(), packageNameVal, failOnKeyRequestWithExpiry, wrappedContent, otpVal, localKeyVal, vdoVideoIdVal, drmInfo, licenseServer, licenseServers, method, this.provisioner, refererVal, viewIdVal, new ConfigHolder(this.userAgent));
		
		// Added as a property on key requests sent through method.
		method.setKeyRequestProperty("vdo-sdk", "Aegis/1.28.11");
		HashMap optionalRequestProperties = new HashMap();
		ExoMediaDrm.Provider drmSessionProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
		int[] sessionTypes = new int[0];
		DefaultLoadErrorHandlingPolicy defaultPolicy = new DefaultLoadErrorHandlingPolicy();
		UUID uuid = C.WIDEVINE_UUID;
		
		// With enforcement on, sessions come from EnforcedMediaDrmProvider, given this manager and
		// the stored key set id; otherwise the framework default provider is used.
		drmSessionProvider = enforceValue ? new EnforcedMediaDrmProvider(this, localKey_) : drmSessionProvider;
		if (uuid == null) throw new NullPointerException();
		final DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = offlinePlaybackPolicy == 0 ? new RetryPolicy() : defaultPolicy;
		
		// One session at a time; the empty type array means no DRM sessions for clear tracks.
		// Clear samples play before keys arrive, and released sessions stay alive 300000 ms (5
		// minutes) for reuse.
		DefaultDrmSessionManager mediaSourceEventListener = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, drmSessionProvider).setKeyRequestParameters(optionalRequestProperties).setMultiSession(false).setUseDrmSessionsForClearContent(sessionTypes).setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setSessionKeepaliveMs(300000L).build(drmCallback);
		// A stored key set id puts the manager in mode 0 (MODE_PLAYBACK), so keys are restored
		// from it instead of fetched.
		if (config.getKeySetId() != null) {
			byte[] b = config.getKeySetId();
			mediaSourceEventListener.setMode(0, b);
		}
		return mediaSourceEventListener;
	}
}
