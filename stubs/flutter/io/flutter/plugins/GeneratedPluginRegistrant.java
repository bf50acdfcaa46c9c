// Stand-in for the GeneratedPluginRegistrant that Flutter's tool writes into an app: registers the
// app's plugins with the engine.
package io.flutter.plugins;

import calvarix.flutter.CalvaRixPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import player.PlayerManager;

import secure.SecureScreenPlugin;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        // A plugin that throws stops registration here; Flutter's registrant catches and logs it.
        flutterEngine.add(new SecureScreenPlugin());
        flutterEngine.add(new PlayerManager());
        flutterEngine.add(new CalvaRixPlugin());
    }
}
