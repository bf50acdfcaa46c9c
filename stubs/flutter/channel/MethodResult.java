// Stand-in for Flutter's MethodChannel.Result: how a method call is answered.
package channel;

public interface MethodResult {

    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
