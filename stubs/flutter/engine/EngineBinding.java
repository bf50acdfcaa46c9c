// Stand-in for Flutter's FlutterPlugin.FlutterPluginBinding: what the engine hands a plugin.
package engine;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import messaging.BinaryMessenger;

public final class EngineBinding {

    /**
     * These are public fields here; Flutter's binding offers getters such as getBinaryMessenger
     * instead.
     */
    public final Context applicationContext;

    public final BinaryMessenger binaryMessenger;

    public final PlatformViewRegistry platformViewRegistry;

    public final TextureRegistry textureRegistry;

    public EngineBinding(Context applicationContext, BinaryMessenger binaryMessenger,
            PlatformViewRegistry platformViewRegistry, TextureRegistry textureRegistry) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
        this.platformViewRegistry = platformViewRegistry;
        this.textureRegistry = textureRegistry;
    }
}
