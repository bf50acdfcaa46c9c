/*
 * When attached to a Flutter engine, registers the player view factory and the plugin's channels,
 * and tracks the current activity through attach, detach and configuration changes. The factory
 * reads the activity field at the moment each view is made, so a view created while no activity is
 * attached gets null. Download answers travel through a DownloadEventSender whose sink follows the
 * ".events" stream: it is set on listen and cleared on cancel. The two PlayerMethodHandler
 * instances share the application context and differ only in their mode.
 */
package calvarix.flutter;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import activity.ActivityAwarePlugin;
import activity.ActivityBinding;
import channel.EventEmitter;
import channel.EventStream;
import channel.Messenger;
import channel.PlatformChannel;
import engine.EngineBinding;
import engine.EnginePlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import events.DownloadEventSender;
import session.SessionHolder;

/**
 * The calvarix Flutter plugin: registers the player's platform view type, whose views
 * (CalvaRixUiPlatformView) host the player fragment in the engine's activity.
 */
public final class CalvaRixPlugin implements EnginePlugin, ActivityAwarePlugin {

    public static final String VIEW_TYPE = "com.ralronia.flutter.calvarix";

    /** The download-options channel; its answers and errors go out on DOWNLOAD_CHANNEL + ".events". */
    public static final String DOWNLOAD_CHANNEL = "com.ralronia.flutter.calvarix.downloads";

    /** Pre-caching (PlayerMethodHandler mode 0, "calvaRixPreCaching"); it never replies. */
    public static final String PRECACHE_CHANNEL = "com.ralronia.flutter.calvarix.precaching";

    /** The SDK's playback settings (PlayerMethodHandler mode 1, "applyVdoPlaybackSettings"); it never replies. */
    public static final String SETTINGS_CHANNEL = "com.ralronia.flutter.calvarix.settings";

    public Activity activity;

    @Override
    public void onAttachedToEngine(EngineBinding binding) {
        // The view factory and every channel below use this one messenger, cast from the binding.
        Messenger messenger = (Messenger) binding.binaryMessenger;
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // The creation arguments are cast to a map unchecked, so the view must be created
                // with map arguments.
                return new CalvaRixUiPlatformView(context, viewId, messenger, (Map<String, Object>) args, activity);
            }
        });
        // The plugin's method channels (PlayerMethodHandler, DownloadMethodHandler) are registered here.
        new PlatformChannel(messenger, PRECACHE_CHANNEL).setHandler(new PlayerMethodHandler(binding.applicationContext, 0));
        new PlatformChannel(messenger, SETTINGS_CHANNEL).setHandler(new PlayerMethodHandler(binding.applicationContext, 1));
        // One sender is shared by the event stream and the download handler, so whatever the
        // handler sends goes to the sink the stream last set.
        DownloadEventSender downloadEvents = new DownloadEventSender();
        new EventStream(messenger, DOWNLOAD_CHANNEL + ".events").setHandler(new EventStream.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventEmitter events) {
                // A new listener replaces any earlier sink.
                downloadEvents.sink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // Clearing the sink on cancel leaves no emitter behind for a stream that Dart has
                // closed.
                downloadEvents.sink = null;
            }
        });
        // Registered after the event stream handler; the SessionHolder is built from the
        // application context, not from the activity.
        new PlatformChannel(messenger, DOWNLOAD_CHANNEL).setHandler(
                new DownloadMethodHandler(new SessionHolder(binding.applicationContext), downloadEvents));
    }

    @Override
    public void onDetachedFromEngine(EngineBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityBinding binding) {
        // Views created from now on receive this activity.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared for the length of a configuration change and set again on reattach.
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
