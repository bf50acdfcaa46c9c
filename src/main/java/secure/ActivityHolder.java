/*
 * A mutable holder that pairs a fixed kind number with an activity that may be set later.
 */
package secure;

import android.app.Activity;

public final class ActivityHolder {

    public final int kind;

    public Activity activity;

    public ActivityHolder(int kind) {
        this.kind = kind;
    }
}
