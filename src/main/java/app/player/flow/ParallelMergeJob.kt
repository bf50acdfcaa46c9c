/*
 * Collects the flow at its index into the shared channel through an IndexedEmitter. Every job
 * decrements the shared counter in finally, even on failure or cancellation. If the counter starts
 * at the flow count, three flows close the channel normally only when the third finishes.
 */
package app.player.flow

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

class ParallelMergeJob<T>(
    private val flows: Array<out Flow<T>>,
    private val index: Int,
    private val remaining: AtomicInteger,
    private val channel: Channel<IndexedValue<T>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(value: CoroutineScope) {
        try {
            val emitter = IndexedEmitter(channel = channel, index = index)
            this.flows[this.index].collect(emitter)
        } finally {
            // The last finished flow closes the shared channel
            if (remaining.decrementAndGet() == 0) {
                channel.close(null)
            }
        }
    }
}
