// Stand-in for Flutter's FlutterPlugin: a plugin the engine attaches and detaches.
package engine;

public interface EnginePlugin {

    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);
}
