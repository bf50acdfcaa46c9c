// Stand-in for Flutter's FlutterPlugin.FlutterPluginBinding: what the engine hands a plugin.
package engine;

import io.flutter.plugin.platform.PlatformViewRegistry;

import messaging.BinaryMessenger;

public final class EngineBinding {

    public final BinaryMessenger binaryMessenger;

    public final PlatformViewRegistry platformViewRegistry;

    public EngineBinding(BinaryMessenger binaryMessenger, PlatformViewRegistry platformViewRegistry) {
        this.binaryMessenger = binaryMessenger;
        this.platformViewRegistry = platformViewRegistry;
    }
}
