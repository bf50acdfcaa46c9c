package app.misc2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import h8.k_2;
import h8.u_2;

import h9.h_2;
import h9.m_2;
import h9.q_2;

import j9.b0_2;
import j9.j_2;
import j9.l_2;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.player3.t_2;

/**
 * Turns the asynchronous token flow into a blocking call. Work runs on a private HandlerThread
 * while requestIntegrityToken waits on a latch. Message 1 means the provider is ready, 3 a token,
 * 2 or 4 a failure, and 5 an empty result.
 */
public final class PlayIntegrityHelper implements Handler.Callback {

	/**
	 * The count is one, so the helper serves one request. Once counted down, later calls return
	 * immediately with the first result.
	 */
	public final CountDownLatch latch = new CountDownLatch(1);
	public IntegrityResult result = null;
	public final j6.a_2 config;
	public final Handler handler;

	public PlayIntegrityHelper(j6.a_2 config) {
		this.config = config;
		HandlerThread handlerThread = new HandlerThread("PlayIntegrityHelperBackgroundThread");
		handlerThread.start();
		Handler backgroundHandler = new Handler(handlerThread.getLooper(), this);
		this.handler = backgroundHandler;
	}

	/**
	 * If building the JSON fails, the error string falls back to "{}".
	 */
	public final IntegrityResult buildErrorResult(t_2 cryptic) {
		String obfuscatedAppInstallerName = config.c;
		int httpResponseCode = cryptic.x;

		q1.e_2 httpResponseError = cryptic.z;
		httpResponseError.getClass();
		JSONObject errorJsonObject = new JSONObject();
		try {
			errorJsonObject.put("name", httpResponseError.d);
			errorJsonObject.put("errorCode", httpResponseError.b);
			errorJsonObject.put("url", httpResponseError.e);
			errorJsonObject.put("desc", httpResponseError.f);
			errorJsonObject.put("isMuted", httpResponseError.c);
		} catch (JSONException jsonException) {
			errorJsonObject = new JSONObject();
		}
		String errorJsonString = errorJsonObject.toString();

		return new IntegrityResult(httpResponseCode, null, obfuscatedAppInstallerName, errorJsonString, true);
	}

	/**
	 * Must not run on the helper's own thread, because that thread has to count the latch down and
	 * would be blocked by await.
	 */
	public final IntegrityResult requestIntegrityToken() {
		int playIntegrityEnabled = j7.e_2.d.b(config.a, j7.f_2.a);
		// Any nonzero availability code returns an error at once, without posting work.
		if (playIntegrityEnabled != 0) {
			q1.e_2 httpResponseError = new q1.e_2(-1, "PlayIntegrity", null, "not available");
			t_2 cryptic = new t_2(1271, oc.e_2.a(1271), httpResponseError);
			return buildErrorResult(cryptic);
		}

		try {
			handler.post(new f6.a_2(29, this));
			// If interrupted, the wait ends early and result may still be null.
			latch.await();
		} catch (InterruptedException e) {
			String stackTrace = Log.getStackTraceString(e);
			char[] text = xc.a_2.a;
		}

		return result;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		int what = msg.what;
		j6.a_2 config = this.config;
		switch (what) {
			case 1:
				q_2 tokenResponse = (q_2) msg.obj;
				String obfuscatedToken = config.b;
				if (xc.a_2.v(obfuscatedToken)) {
					// Only the second dot-separated part is kept, so "a.b.c" becomes "b".
					obfuscatedToken = obfuscatedToken.split("\\.")[1];
				}
				int requestFlag = j_2.z;
				l_2 verdictOptOut = l_2.D;
				if (verdictOptOut == null) {
					throw new NullPointerException("Null verdictOptOut");
				}
				h9.t_2 options = new h9.t_2(obfuscatedToken, verdictOptOut);
				long providerValue = tokenResponse.b;
				Object[] logArgs = new Object[1];
				long sessionId = tokenResponse.c;
				logArgs[0] = sessionId;
				m_2 integrityService = tokenResponse.a.a;
				integrityService.a.b("requestExpressIntegrityToken(%s)", logArgs);
				k_2 taskSource = new k_2();
				h_2 requestTask = new h_2(integrityService, taskSource, options, providerValue, sessionId, taskSource);
				j9.b_2 serviceConnection = integrityService.e;
				serviceConnection.getClass();
				b0_2 connectTask = new b0_2(serviceConnection, taskSource, taskSource, requestTask);
				serviceConnection.a().post(connectTask);
				TokenSuccessListener successListener = new TokenSuccessListener(this, 0);
				u_2 integrityTokenTask = taskSource.a;
				integrityTokenTask.g(successListener);
				integrityTokenTask.e(new TokenFailureListener(0, this));
				break;
			case 2:
			case 4:
				Exception cryptic = (Exception) msg.obj;
				String errorString = Log.getStackTraceString(cryptic);
				char[] text = xc.a_2.a;
				String stackTrace = "";
				// Integer.MIN_VALUE marks that no service code was found; only k7.d_2 failures
				// carry one.
				int httpResponseCodeFromException = Integer.MIN_VALUE;
				if (cryptic instanceof k7.d_2) {
					k7.d_2 exception = (k7.d_2) cryptic;
					int googlePlayServicesErrorCode = exception.x.x;
					stackTrace += "Code " + googlePlayServicesErrorCode + ", " + Log.getStackTraceString(cryptic);
					httpResponseCodeFromException = googlePlayServicesErrorCode;
				} else {
					stackTrace = Log.getStackTraceString(cryptic);
				}

				int httpResponseCode;
				if (httpResponseCodeFromException != Integer.MIN_VALUE) {
					Integer[] playIntegrityErroCodes = fd.c_2.a;
					// Known service codes map to fixed result codes. Unlisted codes give 1301, and
					// failures without a code give 1270.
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

				q1.e_2 httpResponseError = new q1.e_2(httpResponseCodeFromException, "PlayIntegrity", null, stackTrace, false);
				t_2 cryptic2 = new t_2(httpResponseCode, oc.e_2.a(httpResponseCode), httpResponseError);
				CompositeHolder.getInstance(config.a).second = null;
				result = buildErrorResult(cryptic2);
				// result is assigned before countDown, so the waiting thread sees it after await
				// returns.
				latch.countDown();
				break;
			case 3:
				String token = (String) msg.obj;
				// A success carries -1 as its code and no error JSON.
				result = new IntegrityResult(-1, token, config.c, null, false);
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
