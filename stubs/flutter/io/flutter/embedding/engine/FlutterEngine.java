// Stand-in for Flutter's FlutterEngine: holds the messenger, the view and texture registries and the
// plugins, attaches them to the engine and to the activity the engine runs in. No Dart code runs: the
// driver plays the Dart side.
package io.flutter.embedding.engine;

import activity.ActivityAwarePlugin;
import activity.ActivityBinding;

import android.app.Activity;
import android.content.Context;

import engine.EngineBinding;
import engine.EnginePlugin;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public final class FlutterEngine {

    private final DartMessenger messenger = new DartMessenger();

    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();

    private final EngineBinding binding;

    private final List<EnginePlugin> plugins = new ArrayList<>();

    private ActivityBinding activityBinding;

    public FlutterEngine(Context context) {
        binding = new EngineBinding(context.getApplicationContext(), messenger, platformViewRegistry, new TextureRegistry());
    }

    public DartMessenger getDartMessenger() {
        return messenger;
    }

    /** Creates a platform view of the type in the attached activity, as Dart's platform-view widgets ask for one. */
    public int createPlatformView(String viewTypeId, Object args) {
        return platformViewRegistry.create(activityBinding.getActivity(), viewTypeId, args);
    }

    /**
     * A plugin whose class was already added is added again here; Flutter's registry skips it.
     */
    public void add(EnginePlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (activityBinding != null && plugin instanceof ActivityAwarePlugin) {
            ((ActivityAwarePlugin) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void attachToActivity(Activity activity) {
        activityBinding = new ActivityBinding(activity);
        for (EnginePlugin plugin : plugins) {
            if (plugin instanceof ActivityAwarePlugin) {
                ((ActivityAwarePlugin) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /**
     * Plugins are told of the detach even when no activity is attached, so destroy after a detach
     * tells them twice; Flutter's registry checks first.
     */
    public void detachFromActivity() {
        activityBinding = null;
        for (EnginePlugin plugin : plugins) {
            if (plugin instanceof ActivityAwarePlugin) {
                ((ActivityAwarePlugin) plugin).onDetachedFromActivity();
            }
        }
    }

    public void destroy() {
        platformViewRegistry.disposeAll();
        detachFromActivity();
        for (EnginePlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
