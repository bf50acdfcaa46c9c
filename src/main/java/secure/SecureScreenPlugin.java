package secure;

import activity.ActivityAwarePlugin;
import activity.ActivityBinding;

import android.app.Activity;

import app.media.WorkRequest;

import engine.EngineBinding;
import engine.EnginePlugin;

import messaging.BinaryMessenger;

import unnamed.SecureScreenApi;
import unnamed.SecureScreenApiSetup;
import unnamed.ToggleMessage;

import kotlin.jvm.internal.Intrinsics;

public final class SecureScreenPlugin implements EnginePlugin, SecureScreenApi, ActivityAwarePlugin {
    public ActivityHolder holder;

    public final void applySecureFlag(ToggleMessage message) throws WorkRequest {
        ActivityHolder holder = this.holder;
        Intrinsics.checkNotNull(holder);
        Activity activity = (Activity) holder.activity;
        if (activity == null) {
            throw new WorkRequest();
        }
        Intrinsics.checkNotNull(activity);
        // 0x2000 (8192) is WindowManager.LayoutParams.FLAG_SECURE
        boolean flagSet = (activity.getWindow().getAttributes().flags & 0x2000) != 0;
        Boolean bool = message.enabled;
        Intrinsics.checkNotNull(bool);
        if (bool.booleanValue()) {
            if (!flagSet) {
                activity.getWindow().addFlags(8192);
            }
        } else if (flagSet) {
            activity.getWindow().clearFlags(8192);
        }
    }

    @Override
    public final void onAttachedToActivity(ActivityBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        ActivityHolder holder = this.holder;
        if (holder != null) {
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
