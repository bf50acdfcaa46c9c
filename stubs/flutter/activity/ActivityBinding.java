// Stand-in for Flutter's ActivityPluginBinding: the activity the engine is attached to.
package activity;

import android.app.Activity;

public final class ActivityBinding {

    private final Activity activity;

    public ActivityBinding(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the activity is held here; Flutter's binding also takes activity-result and permission
     * listeners.
     */
    public Activity getActivity() {
        return activity;
    }
}
