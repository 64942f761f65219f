/*
 * Acts as a fold function over an emitting coroutine's context elements, comparing each with the
 * context the flow collector captured. Each matching element adds one to the running count, and a
 * differing non-Job element returns Int.MIN_VALUE.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.flow.internal.SafeCollector

internal class ContextCheck(@JvmField val context: SafeCollector<*>) : Function2<Int, CoroutineContext.Element, Int> {

    override fun invoke(count: Int, e: CoroutineContext.Element): Int {
        val key = e.key
        val ctx = context.collectContext
        val ctxElement = ctx[key]

        if (key === Job) {
            val oldJob = ctxElement as Job?

            var newJob = e as Job?
            // Climb through scope coroutines until the collecting job or a non-scope job is reached
            var parent = newJob
            // Stops at the collecting job or at the first job that is not a scope coroutine.
            while (parent != null) {
                if (parent === oldJob) break
                if (parent !is ScopeCoroutine<*>) break
                parent = parent.parent
            }
            // A job outside the collector's scope chain throws instead of counting.
            if (parent !== oldJob) error(
                "Flow invariant is violated:\n" +
                "\t\tEmission from another coroutine is detected.\n" +
                "\t\tChild of $parent, expected child of $oldJob.\n" +
                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
            )
            // Without a collecting job, a null job passes but is not counted.
            return if (oldJob == null) count else count + 1
        }

        return if (e !== ctxElement) Int.MIN_VALUE else count + 1
    }
}
