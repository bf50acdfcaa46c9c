/*
 * Tags each value with its source index before sending to the shared channel, then yields to other
 * senders.
 */
package app.player.flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedEmitter<T>(
    private val channel: Channel<IndexedValue<T>>,
    private val index: Int
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        channel.send(IndexedValue(index, value))
        yield()
    }
}
