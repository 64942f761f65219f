@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

internal class UndispatchedContextCollector<T>(collector: FlowCollector<T>, private val context: CoroutineContext) : FlowCollector<T> {

    /**
     * Computed once from the context and reused for every emitted value.
     */
    private val state = threadContextElements(context)

    // Hands each value to the downstream collector
    private val emitRef: suspend (T) -> Unit = { collector.emit(it) }

    // Emits in this collector's context without dispatching
    override suspend fun emit(value: T) {
        // Each value reaches the downstream collector in this collector's context.
        withContextUndispatched(context, value, state, emitRef)
    }
}
