/*
 * Single-method contract for handing a QueuedTask to some execution context.
 */
package app.bridge;

public interface TaskRunner {
    void execute2(final QueuedTask task);
}
