/*
 * Shares one state per entry among many collectors: each flow registers its own listener under the
 * state lock, and the first registration sets the initial value and starts the state.
 */
package app.spec

import app.log.Logger
import app.tracker.TAG
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class StateObserver(private val owner: SpecEntry) {

	fun flow(): Flow<Any?> = callbackFlow { invoke(this) }

	suspend operator fun invoke(collector: ProducerScope<Any?>) {
		val q = collector
		val listener = StopCommandListener(owner, q)
		val state = owner.state
		synchronized(state.lock) {
			// Whether or not this is the first observer, the new listener gets the current value
			// at once, so a late collector does not wait for the next change.
			if (state.observers.add(listener)) {
				if (state.observers.size == 1) {
					state.value = state.initial()
					Logger.get().log(TAG, "${state.javaClass.simpleName}: initial state = ${state.value}")
					state.start()
				}
				listener.onState(state.value)
			}
		}
		// Suspends until the flow is closed or cancelled; only then is the listener removed, and
		// removing the last one stops the state.
		awaitChange(q, listener)
	}

	private suspend fun awaitChange(q: ProducerScope<Any?>, listener: StopCommandListener) {
		// Runs on close or cancellation and detaches this listener; the last one stops the state.
		q.awaitClose {
			val state = owner.state
			synchronized(state.lock) {
				if (state.observers.remove(listener) && state.observers.isEmpty()) {
					state.stop()
				}
			}
		}
	}
}
