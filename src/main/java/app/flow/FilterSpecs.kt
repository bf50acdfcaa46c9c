/*
 * Keeps the holder's entries that match spec, turns each into a state flow and merges them so the
 * first non-sentinel state wins; listener hears only values that differ from the last one.
 */
package app.flow

import app.misc.MultiTypeHolder
import app.spec.PlayerSpec
import app.spec.SpecEntry
import app.spec.StateObserver
import kotlinx.coroutines.flow.distinctUntilChanged

internal class FilterSpecs(
	private val holder: MultiTypeHolder,
	private val spec: PlayerSpec,
	private val listener: SpecStateListener
) {
	suspend operator fun invoke() {
		@Suppress("UNCHECKED_CAST")
		val entries = holder.value as List<SpecEntry>
		val matching = entries.filter { it.matches(spec) }
		val flows = matching.map { StateObserver(it).flow() }
		MergedFlow(0, flows.toTypedArray())
			.distinctUntilChanged()
			.collect { listener.onStateChanged(spec, it) }
	}
}
