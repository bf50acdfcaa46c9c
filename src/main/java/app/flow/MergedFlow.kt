/*
 * In mode 0 source is an array of flows, and each new value from any of them reruns ChainRunner
 * over the latest value of every flow; in any other mode source is a flow builder block.
 */
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow

internal class MergedFlow(private val mode: Int, private val source: Any) : Flow<Any?> {
	override suspend fun collect(collector: FlowCollector<Any?>) {
		if (mode == 0) {
			@Suppress("UNCHECKED_CAST")
			val flows = source as Array<Flow<Any?>>
			combineTransform<Any?, Any?>(*flows) { slots ->
				ChainRunner()(this, slots)
			}.collect(collector)
		} else {
			@Suppress("UNCHECKED_CAST")
			val block = source as suspend FlowCollector<Any?>.() -> Unit
			flow(block).collect(collector)
		}
	}
}
