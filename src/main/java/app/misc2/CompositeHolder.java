/*
 * Lazily creates one shared instance that keeps a Context in first and leaves second for callers
 * to set. The kind fixed at construction decides whether clone is refused.
 */
package app.misc2;

import android.content.Context;


public final class CompositeHolder {

	public static CompositeHolder instance;
	// Selects which of the combined behaviours this instance provides.
	public final int kind;
	public Object first;
	public Object second;

	@Override
	public final Object clone() throws CloneNotSupportedException {
		switch (kind) {
		case 0:
			throw new CloneNotSupportedException();
		}
		return super.clone();
	}

	public static CompositeHolder getInstance(Context context) {
		// Locking on the class object means at most one instance is created even with concurrent
		// callers; contexts passed on later calls are ignored.
		synchronized (CompositeHolder.class) {
			if (instance == null) {
				instance = new CompositeHolder(context, 0);
			}
		}
		CompositeHolder current = instance;
		return current;
	}

	public CompositeHolder(Context context, int i) {
		this.kind = i;
		switch (i) {
			default:
				this.first = context;
				return;
		}
	}
}
