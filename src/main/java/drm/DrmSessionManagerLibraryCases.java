/*
 * Hands out DRM sessions for media items. In mode 0, acquireSession reads the item's
 * DrmConfiguration and caches one DefaultDrmSession per manager, building a new one through
 * createHttpSession whenever the configuration changes. createHttpSession sends license requests
 * through an HttpDataSource that carries the configuration's request parameters as headers. It
 * takes its data source factory and load error policy from this manager's provisioner and context
 * fields, with defaults when they are null.
 */
package drm;

import android.net.Uri;

import check.Assertions;
import collect.ParamEntrySet;
import collect.ParamMap;
import common.ViewUtils;
import app.session.adapter.ComponentFactory;
import datasource.DataSourceFactory;
import datasource.HttpDataSourceFactory;
import media.DrmConfiguration;
import media.DrmSchemeIds;
import media.MediaItemInfo;
import upstream.LoadErrorHandlingPolicy;
import util.CommonUtil;

import com.google.android.gms.internal.cast.j1_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class DrmSessionManagerLibraryCases {

	public DrmSessionManager() {
		this.mode = 0;
		this.lock = new Object();
	}
	
	public final DrmSessionReference acquireSession(MediaItemInfo mediaInfo) {
		switch (mode) {
			case 0:
				// getClass() is only a null check: an item without localConfiguration throws
				// NullPointerException here.
				mediaInfo.localConfiguration.getClass();
				DrmConfiguration config = mediaInfo.localConfiguration.drmConfiguration;
				if (config == null) {
					// Items without a DRM configuration get the shared UNSUPPORTED reference, not
					// a session.
					return DrmSessionReference.UNSUPPORTED;
				} else {
					// One session is cached per manager. An equal configuration returns the same
					// session, and a different one replaces it. The lock keeps the check and
					// replacement atomic.
					synchronized (lock) {
						if (!CommonUtil.areEqual(config, drmConfiguration)) {
							drmConfiguration = config;
							cachedSession = createHttpSession(config);
						}
						cachedSession.getClass();
						return cachedSession;
					}
				}
		}
	}

	public final DefaultDrmSession createHttpSession(DrmConfiguration config) {
		// The provisioner field, when set, is the license data source factory; otherwise a new
		// HttpDataSourceFactory carrying this manager's userAgent is used.
		DataSourceFactory httpFactory = (DataSourceFactory) (Object) this.provisioner;
		if (httpFactory == null) {
			HttpDataSourceFactory defaultFactory = new HttpDataSourceFactory();
			httpFactory = defaultFactory;
			defaultFactory.userAgent = userAgent;
		}
		String url = null;
		Uri configUrl = config.licenseUri;
		// Without a licenseUri, the data source gets a null url.
		if (configUrl != null) {
			url = configUrl.toString();
		}
		HttpDataSource httpDataSource = new HttpDataSource(url, config.forceDefaultLicenseUri, httpFactory);
		ParamMap configParams = config.requestParams;
		// The entry set is built once and stored back on the ParamMap for reuse.
		ParamEntrySet headers = configParams.entrySetCache;
		if (headers == null) {
			headers = configParams.createEntrySet();
			configParams.entrySetCache = headers;
		}
		// Each entry becomes a request property; keys and values are cast to String, so another
		// type throws ClassCastException.
		Iterator iterator = headers.entryIterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			httpDataSource.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
		}
		HashMap customDataHashMap = new HashMap();
		UUID defaultUuid = DrmSchemeIds.DEFAULT_UUID;
		ComponentFactory defaultDrmCallback = DrmDefaults.DEFAULT_PROVIDER;
		j1_2 policy = new j1_2();
		UUID uuid = config.scheme;
		// getClass() rejects a configuration without a scheme UUID with NullPointerException.
		uuid.getClass();
		boolean multiSession = config.multiSession;
		boolean playClearContent = config.playClearContentWithoutKey;
		int[] types = ViewUtils.toIntArray(config.forcedSessionTrackTypes);
		// Only track types 1 and 2 may be forced; any other value fails checkArgument.
		for (int type : types) {
			Assertions.checkArgument(type == 2 || type == 1);
		}
		// The session gets its own copy of the checked track types.
		int[] clone = (int[]) types.clone();
		// this.context, when non-null, serves as the load error policy; otherwise the new j1_2
		// instance does.
		LoadErrorHandlingPolicy loadPolicy = (LoadErrorHandlingPolicy) this.context;
		if (loadPolicy == null) {
			loadPolicy = policy;
		}
		DefaultDrmSession defaultDrmSession = new DefaultDrmSession(uuid, defaultDrmCallback, httpDataSource, customDataHashMap, multiSession, clone, playClearContent, loadPolicy, 300000L);
		byte[] keySetId = config.getKeySetId();
		// Applied even when the key set id is null, unlike the vdo path.
		defaultDrmSession.setMode(0, keySetId);
		return defaultDrmSession;
	}
	
}
