/*
 * A suspending job body that sleeps for timeoutMillis and then passes whatever value state holds
 * at that moment to next. Values stored during the wait collapse into the last one.
 */
package app.player2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Debouncer's job: waits timeoutMillis, then hands the newest value stored in state to
 * next (the scrub preview's seek).
 */
class DebouncedCall(
    private val timeoutMillis: Long,
    private val state: Ref.ObjectRef<*>,
    private val next: (Any?) -> Any?,
    @Suppress("UNUSED_PARAMETER") unused: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(timeoutMillis)
        next(state.element)
    }
}
