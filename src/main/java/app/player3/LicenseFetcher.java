/*
 * Serves DRM key and provisioning requests for the player. When wrapped, executeKeyRequest packs
 * the DRM challenge into a JSON token and posts it through requestWithFallbacks and postRequest,
 * first to the license URL and then to each fallback. It times the exchange for the metrics
 * listener and returns the Base64-decoded license field of the reply. A fetcher built with
 * isOffline true refuses every key request with expired keys. Failures become LicenseException
 * values, which carry error type, server code and HTTP status, inside a MediaDrmCallbackException.
 */
package app.player3;

import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;

import analytics.ActionCallback;
import app.bridge2.ErrorMessage;
import app.misc2.IntegrityResult;
import app.misc2.PlayIntegrityHelper;
import app.player2.LocaleStore;
import app.support.Constants;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import com.ols.student.R;
import config.ConfigHolder;
import drmconfig.DrmInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapped fetchers build their own license request in executeKeyRequest. Unwrapped fetchers, and every provision request,
 * pass straight through to the delegate.
 */
public final class LicenseFetcher implements MediaDrmCallback {
    /**
     * When true, executeKeyRequest throws before any other work, so nothing reaches the delegate
     * or the network.
     */
    public final boolean isOffline;
    public final String videoId;
    public final String licenseUrl;
    public final Resources resources;
    public final String otp;
    public final String playbackInfo;
    public final String appId;
    public final MediaDrmCallback delegate;
    public final LicenseRequestListener metricsListener;
    public final boolean isWrapped;
    /**
     * Each entry is resolved against licenseUrl and tried in list order after it. A wrapped
     * fetcher calls size() on it, so it must not be null there.
     */
    public final ArrayList fallbackUrls;
    /**
     * Only the longer constructor sets this. It is passed to buildToken as is.
     */
    public String href = null;
    public final DrmInfo drmInfo;
    public final String playerViewId;
    public final ConfigHolder configHolder;

    /**
     * A wrapped fetcher needs a licenseUrl. This constructor always leaves isOffline false and
     * videoId, href and playerViewId null.
     */
    public LicenseFetcher(Resources resources, String appid, boolean isWrapped, String dId, String cId, DrmInfo drmInfo, String licenseUrl, ArrayList fallbackUrls, MediaDrmCallback delegate, ActionCallback metricsListener, ConfigHolder configHolder) {
        if (isWrapped && Constants.isNullOrEmpty(licenseUrl)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.resources = resources;
        this.appId = appid;
        this.isOffline = false;
        this.licenseUrl = licenseUrl;
        this.fallbackUrls = fallbackUrls;
        this.isWrapped = isWrapped;
        this.otp = dId;
        this.playbackInfo = cId;
        this.videoId = null;
        this.drmInfo = drmInfo;
        this.delegate = delegate;
        this.metricsListener = metricsListener;
        this.playerViewId = null;
        this.configHolder = configHolder;
    }

    /**
     * Every failure becomes a MediaDrmCallbackException with an empty Uri and no headers, so callers
     * see one exception type.
     */
    public static MediaDrmCallbackException wrapException(Exception exc) {
        Map emptyMap = Collections.emptyMap();
        Uri uri = Uri.EMPTY;
        return new MediaDrmCallbackException(new DataSpec.Builder().setUri(uri).build(), uri, new HashMap(), 0L, exc);
    }

    @Override
    public final byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        Exception exc;
        DrmInfo drmInfo = this.drmInfo;
        // The offline check comes before the wrapped check, so an unwrapped fetcher also fails
        // here instead of asking its delegate.
        if (this.isOffline) {
            throw wrapException(new KeysExpiredException());
        }
        try {
            if (!this.isWrapped) {
                return this.delegate.executeKeyRequest(uuid, request);
            }
            JSONObject tokenJson = new JSONObject();
            String integrityKey = drmInfo.integrityKey;
            IntegrityResult integrityToken = null;
            // The integrity token is requested only when drmInfo has a non-empty integrity key;
            // otherwise buildToken gets null for it.
            if (integrityKey != null && !integrityKey.isEmpty()) {
                integrityToken = new PlayIntegrityHelper(drmInfo).requestIntegrityToken();
            }
            // request.getData() is the raw DRM challenge. It travels inside the token, and the
            // posted body is a JSON object with this single token field.
            tokenJson.put("token", Constants.buildToken(this.appId, this.otp, this.playbackInfo, this.videoId, this.href, integrityToken, request.getData(), this.configHolder));

            String requestBody = tokenJson.toString();
            String cId = Constants.formatContentId(this.playbackInfo);
            // The elapsed time spans every attempt, including failed ones on earlier URLs.
            long currentTimeMillis = System.currentTimeMillis();
            String requestWithFallbacks = requestWithFallbacks(requestBody);
            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            LicenseRequestListener listener = this.metricsListener;
            if (listener != null) {
                String requestLabel = this.playerViewId;
                listener.onLicenseRequest(cId, requestLabel, requestWithFallbacks, elapsed);
            }

            // The reply must be JSON with a license string, and flag 2 is Base64.NO_WRAP. A
            // missing key throws JSONException, which ends as a type 2 LicenseException.
            return Base64.decode(new JSONObject(requestWithFallbacks).getString("license"), 2);
        } catch (LicenseException e) {
            throw wrapException(e);
        } catch (IOException e2) {
            exc = e2;
        } catch (JSONException e2) {
            exc = e2;
        } catch (CertificateException e2) {
            exc = e2;
        } catch (NoSuchAlgorithmException e2) {
            exc = e2;
        } catch (KeyStoreException e2) {
            exc = e2;
        } catch (KeyManagementException e2) {
            exc = e2;
        }
        // An SSL handshake failure gets the cause-only form (type 2, isFatal false). Every other
        // caught failure gets type 2 with status -1, which makes isFatal true.
        throw wrapException(exc instanceof SSLHandshakeException ? new LicenseException(exc) : new LicenseException(2, exc));
    }

    @Override
    public final byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return this.delegate.executeProvisionRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            MediaDrmCallbackException keyLoadException = e;
            LicenseException licenseException = new LicenseException(1, (Exception) keyLoadException);
            throw new MediaDrmCallbackException(keyLoadException.dataSpec, keyLoadException.uriAfterRedirects, keyLoadException.responseHeaders, keyLoadException.bytesLoaded, licenseException);
        } catch (Exception e2) {
            throw wrapException(new LicenseException(1, e2));
        }
    }

    // Tries the main license URL first, then each fallback in turn.
    public final String requestWithFallbacks(String requestBody) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // -1 is the status code of failures without a server code, and only those move on to the
        // next URL.
        int i = -1;
        ArrayList urls = this.fallbackUrls;
        int size = urls.size();
        // There are size + 1 attempts. With two fallbacks, attempt 0 posts to licenseUrl and
        // attempts 1 and 2 post to the resolved fallbacks.
        for (int attempt = 0; attempt < size + 1; attempt++) {
            try {
                if (attempt != 0) {
                    return postRequest(Constants.resolveFallbackUrl(this.licenseUrl, (String) urls.get(attempt - 1)), requestBody);
                }
                return postRequest(this.licenseUrl, requestBody);
            } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // A LicenseException carrying a server code, such as a 403 with code 4031, is
                // thrown at once without trying later URLs.
                if (e instanceof LicenseException) {
                    LicenseException licenseException = (LicenseException) e;
                    if (licenseException.statusCode != i) {
                        throw licenseException;
                    }
                }
                // The last URL's error is the one reported, and earlier errors are dropped.
                if (attempt >= size) {
                    throw e;
                }
            }
        }
        throw wrapException(new Exception());
    }

    public final String postRequest(String urlString, String requestBody) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Trust comes only from the keystore in a raw resource, not the system store, so the
        // server certificate must chain to a certificate in that file.
        int[] pem = {R.raw.vdo_certificate};
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(this.resources.openRawResource(pem[0]), "ralronia".toCharArray());
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        Exception exc = null;
        sslContext.init(null, factory.getTrustManagers(), new SecureRandom());
        URL url = new URL(urlString);
        // A host outside the fixed domain suffix is refused before connecting. This plain
        // IOException has no server code, so the next fallback is still tried.
        if (url.getHost() != null && !url.getHost().endsWith(".ralronia.com")) {
            throw new IOException("Invalid key request");
        }
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setRequestMethod("POST");
        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
        httpsURLConnection.setRequestProperty("vdo-sdk", "Aegis/1.28.11");
        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8");
        outputStreamWriter.write(requestBody);
        outputStreamWriter.flush();
        outputStreamWriter.close();
        httpsURLConnection.connect();
        int responseCode = httpsURLConnection.getResponseCode();
        StringBuilder sb = new StringBuilder();
        InputStream stream;
        // Any 2xx code reads the normal stream and other codes read the error stream. readLine
        // drops line breaks, so the lines are joined without them.
        if (String.valueOf(httpsURLConnection.getResponseCode()).startsWith("2")) {
            stream = new BufferedInputStream(httpsURLConnection.getInputStream());
        } else {
            stream = new BufferedInputStream(httpsURLConnection.getErrorStream());
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            sb.append(readLine);
        }
        stream.close();
        String response = sb.toString();
        // Only 200 succeeds: a 204 reply is read and still thrown as a LicenseException with
        // response code 204.
        if (responseCode == 200) {
            return response;
        }
        int errorCode = -1;
        String errorMessage = null;
        // Only a 403 body is parsed for a code and message. Other failures keep code -1 and no
        // message, so the fallbacks are tried.
        if (responseCode == 403) {
            try {
                JSONObject errorJson = new JSONObject(response);
                if (errorJson.has("code")) {
                    errorCode = errorJson.getInt("code");
                }
                errorMessage = errorJson.has("message") ? errorJson.getString("message") : null;
                LocaleStore localeStore;
                // The shared LocaleStore instance is read under its class lock. A missing store
                // leaves the server message in place.
                synchronized (LocaleStore.class) {
                    localeStore = LocaleStore.instance;
                }
                HashMap hashMap = new HashMap();
                if (localeStore != null) {
                    hashMap.putAll(localeStore.errorCodeMap);
                }
                // a localized message for the error code replaces the server's one
                if (hashMap.containsKey(errorCode)) {
                    errorMessage = ((ErrorMessage) hashMap.get(errorCode)).message;
                }
            } catch (JSONException e) {
                exc = e;
            } catch (NullPointerException e) {
                exc = e;
            }
        }
        // A 403 with code 4031 gives statusCode 4031 and isFatal false, which stops
        // requestWithFallbacks at once.
        throw new LicenseException(2, errorCode, errorMessage, responseCode, exc);
    }

    /**
     * Same check and fields as the short constructor, plus isOffline from securityLevel, videoId
     * from clientToken, href from sessionId and playerViewId from requestLabel.
     */
    public LicenseFetcher(Resources resources, String appid, boolean securityLevel, boolean isWrapped, String dId, String cId, String clientToken, DrmInfo drmInfo, String licenseUrl, ArrayList fallbackUrls, MediaDrmCallback delegate, LicenseRequestListener metricsListener, String sessionId, String requestLabel, ConfigHolder configHolder) {
        if (isWrapped && Constants.isNullOrEmpty(licenseUrl)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.resources = resources;
        this.appId = appid;
        this.isOffline = securityLevel;
        this.licenseUrl = licenseUrl;
        this.fallbackUrls = fallbackUrls;
        this.isWrapped = isWrapped;
        this.otp = dId;
        this.playbackInfo = cId;
        this.videoId = clientToken;
        this.drmInfo = drmInfo;
        this.delegate = delegate;
        this.metricsListener = metricsListener;
        this.href = sessionId;
        this.playerViewId = requestLabel;
        this.configHolder = configHolder;
    }
}
