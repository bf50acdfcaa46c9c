package app.flow

import kotlinx.coroutines.flow.FlowCollector

internal class ChainRunner {
	// Emits the first slot that differs from the sentinel, or the sentinel when all of them match it.
	suspend operator fun invoke(flow: FlowCollector<Any?>, slots: Array<Any?>) {
		var first: Any? = null
		for (a in slots) {
			if (a != Sentinel) {
				first = a
				break
			}
		}
		// A null slot ends the search, yet it is emitted as the sentinel.
		flow.emit(first ?: Sentinel)
	}
}
