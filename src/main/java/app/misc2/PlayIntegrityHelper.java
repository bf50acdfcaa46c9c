/*
 * Requests a Play Integrity standard token on a dedicated background thread and hands the outcome
 * to a blocking caller. requestIntegrityToken posts a ProviderTask to the handler and waits on a
 * one-shot latch. Play callbacks come back as handler messages: 1 carries a token provider, 3 a
 * token, 2 or 4 a failure, and 5 clears the result. Each of messages 2 to 5 stores result and then
 * releases the latch. Failures become an IntegrityResult holding a playback error code and a JSON
 * text of the error detail.
 */
package app.misc2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge2.ErrorMessages;
import app.player3.PlaybackError;
import app.support.Constants;
import drmconfig.DrmInfo;
import errors.ErrorDetail;

public final class PlayIntegrityHelper implements Handler.Callback {

	/**
	 * A CountDownLatch cannot be reset, so once released, later awaits return at once with the
	 * stored result.
	 */
	public final CountDownLatch latch = new CountDownLatch(1);
	/**
	 * Written on the handler thread before countDown and read by the caller after await; the
	 * latch's happens-before ordering makes the write visible.
	 */
	public IntegrityResult result = null;
	public final DrmInfo config;
	public final Handler handler;

	public PlayIntegrityHelper(DrmInfo config) {
		this.config = config;
		// handleMessage runs on this thread, so every assignment to result happens there.
		HandlerThread handlerThread = new HandlerThread("PlayIntegrityHelperBackgroundThread");
		handlerThread.start();
		Handler backgroundHandler = new Handler(handlerThread.getLooper(), this);
		this.handler = backgroundHandler;
	}

	public final IntegrityResult buildErrorResult(PlaybackError cryptic) {
		String obfuscatedAppInstallerName = config.cloudProjectId;
		int httpResponseCode = cryptic.code;

		ErrorDetail httpResponseError = cryptic.details;
		// Fails with NullPointerException when details is null, before any JSON is built.
		httpResponseError.getClass();
		JSONObject errorJsonObject = new JSONObject();
		try {
			errorJsonObject.put("name", httpResponseError.tag);
			errorJsonObject.put("errorCode", httpResponseError.type);
			errorJsonObject.put("url", httpResponseError.info);
			errorJsonObject.put("desc", httpResponseError.trace);
			errorJsonObject.put("isMuted", httpResponseError.handled);
		} catch (JSONException jsonException) {
			errorJsonObject = new JSONObject();
		}
		String errorJsonString = errorJsonObject.toString();

		// A null token and a true flag mark an error; the success path in case 3 passes -1 and
		// false.
		return new IntegrityResult(httpResponseCode, null, obfuscatedAppInstallerName, errorJsonString, true);
	}

	public final IntegrityResult requestIntegrityToken() {
		int playIntegrityEnabled = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(config.context);
		// A status of 0 means Play services are usable; any other status returns code 1271 at
		// once, without touching the handler or the latch.
		if (playIntegrityEnabled != 0) {
			ErrorDetail httpResponseError = new ErrorDetail(-1, "PlayIntegrity", null, "not available");
			PlaybackError cryptic = new PlaybackError(1271, ErrorMessages.getMessage(1271), httpResponseError);
			return buildErrorResult(cryptic);
		}

		try {
			// Blocks until a message counts the latch down, so this must not run on the helper's
			// own handler thread, which would then never process those messages.
			handler.post(new ProviderTask(29, this));
			latch.await();
		} catch (InterruptedException e) {
			// On interruption execution falls through and returns whatever result holds, which may
			// still be null.
			String stackTrace = Log.getStackTraceString(e);
			char[] text = Constants.CHARS;
		}

		return result;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		int what = msg.what;
		DrmInfo config = this.config;
		switch (what) {
			case 1:
				StandardIntegrityManager.StandardIntegrityTokenProvider tokenResponse = (StandardIntegrityManager.StandardIntegrityTokenProvider) msg.obj;
				// The request hash is integrityKey, or only its second dot-separated segment when
				// Constants.isMediaToken accepts it, e.g. "a.b.c" gives "b".
				String obfuscatedToken = config.integrityKey;
				if (Constants.isMediaToken(obfuscatedToken)) {
					obfuscatedToken = obfuscatedToken.split("\\.")[1];
				}
				// Type-0 listeners send message 3 on success or 4 on failure; this case does not
				// release the latch, so the caller keeps waiting.
				tokenResponse.request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder().setRequestHash(obfuscatedToken).build())
						.addOnSuccessListener(new TokenSuccessListener(this, 0))
						.addOnFailureListener(new TokenFailureListener(0, this));
				break;
			case 2:
			case 4:
				// Failures from either stage share one path: the stack trace becomes the detail
				// text, prefixed with the status code for an ApiException.
				Exception cryptic = (Exception) msg.obj;
				String errorString = Log.getStackTraceString(cryptic);
				char[] text = Constants.CHARS;
				String stackTrace = "";
				// Integer.MIN_VALUE marks that no service code was found; only ApiException failures
				// carry one.
				int httpResponseCodeFromException = Integer.MIN_VALUE;
				if (cryptic instanceof ApiException) {
					ApiException exception = (ApiException) cryptic;
					int googlePlayServicesErrorCode = exception.getStatusCode();
					stackTrace += "Code " + googlePlayServicesErrorCode + ", " + Log.getStackTraceString(cryptic);
					httpResponseCodeFromException = googlePlayServicesErrorCode;
				} else {
					stackTrace = Log.getStackTraceString(cryptic);
				}

				int httpResponseCode;
				// Known status codes map to specific playback codes, e.g. -3 gives 1304; any other
				// ApiException status gives 1301, and a non-ApiException gives 1270.
				if (httpResponseCodeFromException != Integer.MIN_VALUE) {
					switch (httpResponseCodeFromException) {
						case -100:
							httpResponseCode = 1317;
							break;
						case -19:
							httpResponseCode = 1320;
							break;
						case -18:
							httpResponseCode = 1318;
							break;
						case -17:
							httpResponseCode = 1312;
							break;
						case -16:
							httpResponseCode = 1319;
							break;
						case -15:
							httpResponseCode = 1316;
							break;
						case -14:
							httpResponseCode = 1315;
							break;
						case -12:
							httpResponseCode = 1313;
							break;
						case -9:
							httpResponseCode = 1310;
							break;
						case -8:
							httpResponseCode = 1309;
							break;
						case -7:
							httpResponseCode = 1308;
							break;
						case -6:
							httpResponseCode = 1307;
							break;
						case -5:
							httpResponseCode = 1306;
							break;
						case -3:
							httpResponseCode = 1304;
							break;
						case -2:
							httpResponseCode = 1303;
							break;
						case -1:
							httpResponseCode = 1302;
							break;
						default:
							httpResponseCode = 1301;
							break;
					}
				} else {
					httpResponseCode = 1270;
				}

				// The detail's type stays Integer.MIN_VALUE for failures that are not
				// ApiException.
				ErrorDetail httpResponseError = new ErrorDetail(httpResponseCodeFromException, "PlayIntegrity", null, stackTrace, false);
				PlaybackError cryptic2 = new PlaybackError(httpResponseCode, ErrorMessages.getMessage(httpResponseCode), httpResponseError);
				// Each failure clears second on the shared holder, creating that holder from
				// config.context if needed.
				CompositeHolder.getInstance(config.context).second = null;
				result = buildErrorResult(cryptic2);
				// Released only after result is assigned, so the waiting caller reads the new
				// value.
				latch.countDown();
				break;
			case 3:
				String token = (String) msg.obj;
				// Success result: code -1, the token string, no error JSON and a false error flag.
				result = new IntegrityResult(-1, token, config.cloudProjectId, null, false);
				latch.countDown();
				break;
			case 5:
				result = null;
				latch.countDown();
				break;
			default:
				return true;
		}
		return true;
	}
}
