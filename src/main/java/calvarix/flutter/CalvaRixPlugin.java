package calvarix.flutter;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import activity.ActivityAwarePlugin;
import activity.ActivityBinding;
import channel.Messenger;
import engine.EngineBinding;
import engine.EnginePlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * The calvarix Flutter plugin: registers the player's platform view type, whose views
 * (CalvaRixUiPlatformView) host the player fragment in the engine's activity.
 */
public final class CalvaRixPlugin implements EnginePlugin, ActivityAwarePlugin {

    public static final String VIEW_TYPE = "com.ralronia.flutter.calvarix";

    public Activity activity;

    @Override
    public void onAttachedToEngine(EngineBinding binding) {
        Messenger messenger = (Messenger) binding.binaryMessenger;
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new CalvaRixUiPlatformView(context, viewId, messenger, (Map<String, Object>) args, activity);
            }
        });
        // The plugin's method channels (PlayerMethodHandler, DownloadMethodHandler) are registered here.
    }

    @Override
    public void onDetachedFromEngine(EngineBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
