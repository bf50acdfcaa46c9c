/*
 * Lets a message channel turn the window's FLAG_SECURE on or off for the activity the plugin is
 * currently attached to. Attaching to the engine registers this object as the SecureScreenApi
 * handler on the binary messenger and creates the ActivityHolder; activity attach and detach
 * callbacks, including the configuration-change ones, only update the holder's activity. The
 * holder must exist before applySecureFlag runs, so engine attachment has to come first, and
 * detaching from the engine unregisters the handler and drops the holder.
 */
package secure;

import activity.ActivityAwarePlugin;
import activity.ActivityBinding;

import android.app.Activity;
import android.view.WindowManager;

import app.media.WorkRequest;

import engine.EngineBinding;
import engine.EnginePlugin;

import messaging.BinaryMessenger;

import unnamed.SecureScreenApi;
import unnamed.SecureScreenApiSetup;
import unnamed.ToggleMessage;

import kotlin.jvm.internal.Intrinsics;

public final class SecureScreenPlugin implements EnginePlugin, SecureScreenApi, ActivityAwarePlugin {
    /**
     * Null until engine attachment and again after engine detachment; its activity field is null
     * whenever no activity is attached.
     */
    public ActivityHolder holder;

    public final void applySecureFlag(ToggleMessage message) throws WorkRequest {
        ActivityHolder holder = this.holder;
        Intrinsics.checkNotNull(holder);
        Activity activity = holder.activity;
        // Without an attached activity the request fails with WorkRequest instead of touching a
        // window.
        if (activity == null) {
            throw new WorkRequest();
        }
        Intrinsics.checkNotNull(activity);
        // Reads the current flag so the window is only changed when the requested state differs
        // from it.
        boolean flagSet = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        Boolean enabled = message.enabled;
        Intrinsics.checkNotNull(enabled);
        if (enabled.booleanValue()) {
            if (!flagSet) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (flagSet) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public final void onAttachedToActivity(ActivityBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        ActivityHolder holder = this.holder;
        if (holder != null) {
            // If the engine is not attached the holder is null and the activity is not recorded.
            holder.activity = binding.getActivity();
        }
    }

    @Override
    public final void onAttachedToEngine(EngineBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        BinaryMessenger messenger = flutterPluginBinding.binaryMessenger;
        Intrinsics.checkNotNullExpressionValue(messenger, "flutterPluginBinding.binaryMessenger");
        SecureScreenApiSetup.setUp(SecureScreenApi.Companion, messenger, this);
        this.holder = new ActivityHolder(0);
    }

    @Override
    public final void onDetachedFromActivity() {
        ActivityHolder holder = this.holder;
        if (holder != null) {
            holder.activity = null;
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public final void onDetachedFromEngine(EngineBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        BinaryMessenger messenger = binding.binaryMessenger;
        Intrinsics.checkNotNullExpressionValue(messenger, "binding.binaryMessenger");
        SecureScreenApiSetup.setUp(SecureScreenApi.Companion, messenger, null);
        this.holder = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        onAttachedToActivity(binding);
    }
}
