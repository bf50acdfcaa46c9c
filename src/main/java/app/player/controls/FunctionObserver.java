package app.player.controls;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a Function1 as a LiveData Observer. Equality and hash follow the wrapped handler,
 * so two wrappers of one handler count as the same observer.
 */
public final class FunctionObserver implements Observer {

    public final Function1 handler;

    public FunctionObserver(PlayerStateLambda handler) {
        this.handler = handler;
    }

    @Override
    public final void onChanged(Object value) {
        handler.invoke(value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Observer) || !(obj instanceof FunctionObserver)) {
            return false;
        }
        Function1 handler = this.handler;
        return Intrinsics.areEqual(handler, ((FunctionObserver) obj).handler);
    }

    @Override
    public final int hashCode() {
        return handler.hashCode();
    }
}
