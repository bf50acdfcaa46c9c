/*
 * Passes a failed Play task's exception to a PlayIntegrityHelper's handler thread: type 0 sends
 * message 4 and any other type message 2. target must be a PlayIntegrityHelper, or the cast fails.
 */
package app.misc2;

public final class TokenFailureListener implements com.google.android.gms.tasks.OnFailureListener {

	public final int type;
	public final Object target;

	public TokenFailureListener(int type, Object target) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onFailure(Exception e) {
		Object target = this.target;
		switch (this.type) {
			case 0:
				((PlayIntegrityHelper) target).handler.obtainMessage(4, e).sendToTarget();
				return;
			default:
				((PlayIntegrityHelper) target).handler.obtainMessage(2, e).sendToTarget();
				return;
		}
	}
}
