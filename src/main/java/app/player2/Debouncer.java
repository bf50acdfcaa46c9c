/*
 * Turns a stream of values into delayed calls of next. Every invoke records the value in the
 * shared state, and a coroutine launched in scope later delivers the latest recorded value. holder
 * keeps the last launched Job, so calls made while that job waits only update state.
 */
package app.player2;

import app.player.controls.PlayerStateLambda;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Coalesces values: each one is stored in state, and a new delayed call starts only when the
 * previous job has finished.
 */
public final class Debouncer extends Lambda implements Function1 {
    public final ObjectRef state;
    public final ObjectRef holder;
    public final CoroutineScope scope;
    public final long timeoutMillis;
    public final Function1 next;

    public Debouncer(final ObjectRef state, final ObjectRef holder, final CoroutineScope scope, final PlayerStateLambda next) {
        super(1);
        this.state = state;
        this.holder = holder;
        this.scope = scope;
        // Fixed at 100 ms for every call this function starts.
        this.timeoutMillis = 100L;
        this.next = next;
    }

    @Override
    public final Object invoke(final Object value) {
        // Stored before the job check, so a job still running can pick up the newest value.
        this.state.element = value;
        final ObjectRef holder = this.holder;
        // Example: values a, b and c at 0, 30 and 60 ms start one job at 0, which calls next(c) at
        // 100 ms. A value at 150 ms finds that job finished and starts another.
        final Job job = (Job) holder.element;
        // starts a new job only when none is still running
        if (job == null || !job.isActive()) {
            final DebouncedCall call = new DebouncedCall(this.timeoutMillis, this.state, this.next, null);
            holder.element = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, call);
        }
        return Unit.INSTANCE;
    }
}
