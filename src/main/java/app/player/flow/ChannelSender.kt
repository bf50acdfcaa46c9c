/*
 * Producer block that hands its ProducerScope to the flow's collectTo.
 */
package app.player.flow

import kotlinx.coroutines.channels.ProducerScope

class ChannelSender<T>(
    private val flow: ProducingFlow<T>
) : suspend (ProducerScope<T>) -> Unit {

    override suspend fun invoke(value: ProducerScope<T>) {
    flow.collectTo(value)
    }
}
