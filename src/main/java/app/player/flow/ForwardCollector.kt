/*
 * Collects a ProducingFlow into a collector through a channel built from the flow's capacity and
 * overflow policy. A producer coroutine, in the scope's context combined with the flow's context,
 * fills the channel while emitAll drains it. The file-level suppression grants access to
 * library-internal ProducerCoroutine and newCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.player.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.newCoroutineContext

class ForwardCollector<T>(
    private val collector: FlowCollector<T>,
    private val flow: ProducingFlow<T>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // An optional channel is produced with the default buffer size
        val capacity = if (flow.capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else flow.capacity
        val channel = Channel<T>(capacity, flow.onBufferOverflow)
        val producer = ProducerCoroutine(p1.newCoroutineContext(flow.context), channel)
        // ATOMIC start means the producer begins running even if cancelled before starting.
        producer.start(CoroutineStart.ATOMIC, producer, ChannelSender(flow))
        collector.emitAll(producer)
    }
}
