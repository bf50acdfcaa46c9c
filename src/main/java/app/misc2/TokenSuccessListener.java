package app.misc2;

import h9.p_2;
import h9.q_2;

/**
 * Type 0 forwards the token string as message 3. Every other type forwards the provider as message
 * 1.
 */
public final class TokenSuccessListener implements h8.g_2 {

	public final int type;
	public final PlayIntegrityHelper helper;

	public TokenSuccessListener(PlayIntegrityHelper helper, int type) {
		this.type = type;
		this.helper = helper;
	}

	@Override
	public final void b(Object result) {
		int type = this.type;
		PlayIntegrityHelper helper = this.helper;
		switch (type) {
			case 0:
				p_2 integrityToken = (p_2) result;
				helper.handler.obtainMessage(3, integrityToken.a).sendToTarget();
				return;
			default:
				q_2 tokenProvider = (q_2) result;
				helper.handler.obtainMessage(1, tokenProvider).sendToTarget();
				return;
		}
	}
}
