package drm;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import callback.ActionCallback;
import client.ClientInfo;
import collect.ParamMap;
import datasource.HttpDataSourceFactory;
import integrity.DrmInfo;
import license.EnforcedMediaDrmProvider;
import app.player3.LicenseFetcher;
import app.player3.RetryPolicy;
import media.DrmConfiguration;
import media.DrmSchemeIds;
import media.MediaItemInfo;
import text.CharTable;
import util.CommonUtil;

import com.google.android.gms.internal.cast.j1_2;
import com.ralronia.aegis.analytics.internal.AppAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public final class DrmSessionManager implements DrmSessionProvider {
	
	// 0: plain HTTP license sessions, 1: sessions built from the vdo parameters
	public final int mode;
	
	public Context context; // set only by the Context constructor
	public ActionCallback provisioner; // set only by the Context constructor
	
	public final Object lock;
	
	public String userAgent;
	public DrmConfiguration drmConfiguration;
	public DefaultDrmSession cachedSession;
	
	/**
	 * This is the only constructor that sets context and provisioner. createVdoSession needs
	 * context, and mode 1 is the only route to it.
	 */
	public DrmSessionManager(Context context) {
		this.mode = 1;
		this.provisioner = new ActionCallback(24, this);
		this.context = context;
		this.lock = new Object();
		if (this.userAgent == null) {
			boolean vdo3MediaPlayer = AppAnalytics.enabled;
			userAgent = AppAnalytics.getUserAgent(context);
		}
	}
	
	@Override
	public final DrmSessionReference acquireSession(MediaItemInfo mediaInfo) {
		switch (mode) {
			default:
				mediaInfo.localConfiguration.getClass();
				DrmConfiguration drmConfig = mediaInfo.localConfiguration.drmConfiguration;
				if (drmConfig == null) {
					return DrmSessionReference.UNSUPPORTED;
				} else {
					synchronized (lock) {
						if (!CommonUtil.areEqual(drmConfig, drmConfiguration)) {
							drmConfiguration = drmConfig;
							cachedSession = createVdoSession(drmConfig);
						}
						cachedSession.getClass();
						return cachedSession;
					}
				}
		}
	}
	
	public final DefaultDrmSession createVdoSession(DrmConfiguration config) {
		ParamMap params = config.requestParams;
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
		// Enforcement applies only for the exact string "true". A missing value counts as false.
		boolean enforceValue = ((String) (rawValue == null ? "false" : rawValue)).equals("true");
		
		int offlinePlaybackPolicy = 0;
		DrmInfo drmInfo = new DrmInfo(this.context, otpVal, clientUtcVal);
		// Each flag turns on only when its parameter equals its own key name exactly; anything
		// else, including null, leaves it off.
		boolean wrappedContent = wrappedVal != null && wrappedVal.equals("wrapped");
		boolean offlinePlaybackEnabled = offlinePlaybackVal != null && offlinePlaybackVal.equals("offlinePlayback");
		if (offlinePlaybackEnabled) offlinePlaybackPolicy = 1;
		boolean failOnKeyRequestWithExpiry = failWithExpiryVal != null && failWithExpiryVal.equals("failOnKeyRequestWithExpiry");
		byte[] localKey_ = config.getKeySetId();
		
		ArrayList emptyServers = new ArrayList();
		ArrayList licenseServers;
		// The fallback servers must be a JSON array of strings. Malformed JSON discards the whole
		// list, even entries read before the error.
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
		
		HttpDataSourceFactory httpDataSource = new HttpDataSourceFactory();
		// The HTTP factory uses the userAgent request parameter. ClientInfo below gets the
		// manager's own userAgent instead.
		httpDataSource.userAgent = userAgentVal;
		
		HttpDataSource method = new HttpDataSource(licenseServer, true, httpDataSource);
		LicenseFetcher drmCallback = new LicenseFetcher(this.context.getResources(), packageNameVal, failOnKeyRequestWithExpiry, wrappedContent, otpVal, localKeyVal, vdoVideoIdVal, drmInfo, licenseServer, licenseServers, method, this.provisioner, refererVal, viewIdVal, new ClientInfo(this.userAgent));
		
		method.setRequestProperty("vdo-sdk", "Aegis/1.28.11");
		HashMap optionalRequestProperties = new HashMap();
		UUID defaultUuid = DrmSchemeIds.DEFAULT_UUID;
		MediaPlayerBase drmSessionProvider = DrmDefaults.DEFAULT_PROVIDER;
		int[] sessionTypes = new int[0];
		j1_2 defaultPolicy = new j1_2();
		UUID uuid = DrmSchemeIds.LICENSE_UUID;
		
		// With enforcement on, the provider is bound to this manager and the config's key set id.
		drmSessionProvider = enforceValue ? new EnforcedMediaDrmProvider(this, localKey_) : drmSessionProvider;
		if (uuid == null) throw new NullPointerException();
		// Retry policy applies only when offline playback is off.
		final j1_2 loadErrorHandlingPolicy = offlinePlaybackPolicy == 0 ? new RetryPolicy() : defaultPolicy;
		
		// Vdo sessions are single-session, force no track types, and allow clear content without a
		// key.
		DefaultDrmSession mediaSourceEventListener = new DefaultDrmSession(uuid, drmSessionProvider, drmCallback, optionalRequestProperties, false, sessionTypes, true, loadErrorHandlingPolicy, 300000L);
		// Unlike the HTTP path, setMode is called only when a key set id exists.
		if (config.getKeySetId() != null) {
			byte[] b = config.getKeySetId();
			mediaSourceEventListener.setMode(0, b);
		}
		return mediaSourceEventListener;
	}
}
