// Stand-in for Flutter's ActivityAware: a plugin told when the engine's activity comes and goes.
package activity;

public interface ActivityAwarePlugin {

    void onAttachedToActivity(ActivityBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityBinding binding);

    void onDetachedFromActivity();
}
