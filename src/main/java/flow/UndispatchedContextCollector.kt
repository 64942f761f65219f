package flow

import com.google.android.gms.internal.ads.w21
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.v_2

internal class UndispatchedContextCollector<T>(collector: FlowCollector<T>, private val context: CoroutineContext) : FlowCollector<T> {

    /**
     * Computed once from the context and reused for every emitted value.
     */
    private val state = v_2.b(context)

    // Hands each value to the downstream collector
    private val emitRef: suspend (T) -> Unit = { collector.emit(it) }

    // Emits in this collector's context without dispatching
    override suspend fun emit(value: T) {
        // Each value reaches the downstream collector in this collector's context.
        w21.c(context, value, state, emitRef)
    }
}
