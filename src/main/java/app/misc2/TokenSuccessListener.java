/*
 * Passes a successful Play task result to the helper's handler thread, so that handleMessage
 * processes it there. Type 0 expects a StandardIntegrityToken and sends its token string as
 * message 3. Any other type sends the result unchanged as message 1, which handleMessage casts to
 * a token provider.
 */
package app.misc2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.StandardIntegrityManager;

public final class TokenSuccessListener implements OnSuccessListener<Object> {

	public final int type;
	public final PlayIntegrityHelper helper;

	public TokenSuccessListener(PlayIntegrityHelper helper, int type) {
		this.type = type;
		this.helper = helper;
	}

	@Override
	public final void onSuccess(Object result) {
		int type = this.type;
		PlayIntegrityHelper helper = this.helper;
		switch (type) {
			case 0:
				StandardIntegrityManager.StandardIntegrityToken integrityToken = (StandardIntegrityManager.StandardIntegrityToken) result;
				helper.handler.obtainMessage(3, integrityToken.token()).sendToTarget();
				return;
			default:
				Object tokenProvider = result;
				helper.handler.obtainMessage(1, tokenProvider).sendToTarget();
				return;
		}
	}
}
