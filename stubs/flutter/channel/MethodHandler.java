// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package channel;

public interface MethodHandler {

    void onMethodCall(MethodInvocation call, MethodResult result);
}
