/*
 * Success listener for a CastContext task. When the task succeeds, it stores the context's session
 * manager on the expanded controls activity. A failed task never reaches it, so the field keeps
 * its earlier value.
 */
package callbacks;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

/**
 * Kind 3: once the shared CastContext is ready on resume, the expanded controls keep its session
 * manager (the volume dialog reads the current cast session from it).
 */
public final class ResumeCallback implements OnSuccessListener<CastContext> {

    public final int kind;

    public final CustomExpandedControlsActivity activity;

    public ResumeCallback(int kind, CustomExpandedControlsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(CastContext castContext) {
        // Runs on success only, and replaces any session manager stored by an earlier call.
        activity.castSessionManager = castContext.getSessionManager();
    }
}
