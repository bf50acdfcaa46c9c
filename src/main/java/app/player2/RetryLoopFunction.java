package app.player2;

import app.core.UnitValue;
import app.dispatch.CoroutineUtils;
import app.functions.SequenceTransform;
import app.internal.ScopeImpl;
import app.lang.LambdaBase;
import app.lang.ObjectHolder;
import app.player.controls.PlayerStateLambda;
import app.tasks.PendingState;
import app.tasks.Task;
import app.tasks.TaskScope;
import app.tasks.TaskSupport;

/**
 * Coalesces values: each one is stored in state, and a new controller job starts only when the
 * previous job has finished.
 */
public final class RetryLoopFunction extends LambdaBase implements SequenceTransform {
    public final ObjectHolder state;
    public final ObjectHolder holder;
    public final TaskScope scope;
    public final long timeoutMillis;
    public final SequenceTransform next;

    public RetryLoopFunction(final ObjectHolder state, final ObjectHolder holder, final ScopeImpl scope, final PlayerStateLambda next) {
        super(1);
        this.state = state;
        this.holder = holder;
        this.scope = scope;
        // Fixed at 100 ms for every controller this function starts.
        this.timeoutMillis = 100L;
        this.next = next;
    }

    @Override
    public final Object apply(final Object value) {
        // Stored before the job check, so a job still running can pick up the newest value.
        this.state.value = value;
        final ObjectHolder holder = this.holder;
        final Task job = (Task)holder.value;
        // starts a new job only when none is still running
        if (job == null || !(((TaskSupport)job).getState() instanceof PendingState)) {
            final PlaybackController controller = new PlaybackController(this.timeoutMillis, this.state, this.next, null);
            holder.value = CoroutineUtils.launch(this.scope, null, controller, 3);
        }
        return UnitValue.INSTANCE;
    }
}
