/*
 * Collects the source's inner flow into the collector passed to it.
 */
package app.player.flow

import kotlinx.coroutines.flow.FlowCollector

class SourceCollector<T>(
    private val source: SourceFlow<T>
) : suspend (FlowCollector<T>) -> Unit {

    override suspend fun invoke(value: FlowCollector<T>) {
    source.flow.collect(value)
    }
}
