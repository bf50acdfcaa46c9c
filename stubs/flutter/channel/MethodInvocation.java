// Stand-in for Flutter's MethodCall: a method's name and its arguments.
package channel;

public final class MethodInvocation {

    public final String method;

    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
