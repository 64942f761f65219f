/*
 * Plain JVM tests for pairsToMap, plusElements and NamedRunnable, run without Robolectric.
 */
package app.collections

import app.concurrent.NamedRunnable
import app.core.ValuePair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CollectionsTest {
    @Test
    fun pairsToMapForNoneOneAndManyPairs() {
        // No pairs give an empty map.
        assertEquals(emptyMap<String, Int>(), pairsToMap(arrayListOf<ValuePair<String, Int>>()))
        assertEquals(mapOf("a" to 1), pairsToMap(arrayListOf(ValuePair("a", 1))))
        // The key a appears twice, at the start and the end, so the result has two entries.
        val many = pairsToMap(arrayListOf(ValuePair("a", 1), ValuePair("b", 2), ValuePair("a", 3)))
        // A repeated key keeps its first place and takes the later value.
        assertEquals(listOf("a" to 3, "b" to 2), many.toList())
    }

    @Test
    fun plusElementsKeepsTheReceiverFirstAndDropsRepeats() {
        // {3, 1} plus [1, 2, 3] keeps 3 and 1 where they are and appends only 2, giving [3, 1, 2].
        assertEquals(listOf(3, 1, 2), setOf(3, 1).plusElements(listOf(1, 2, 3)).toList())
    }

    @Test
    fun namedRunnableRestoresTheThreadNameWhenWorkThrows() {
        val before = Thread.currentThread().name
        var during: String? = null
        // The format and its arguments make the thread name: worker-%s-%d with sync and 7 gives
        // worker-sync-7.
        val job = object : NamedRunnable("worker-%s-%d", "sync", 7) {
            override fun doWork() {
                // Captured while doWork runs, before the throw.
                during = Thread.currentThread().name
                throw IllegalStateException("boom")
            }
        }
        // The exception passes out of run() unchanged.
        assertThrows(IllegalStateException::class.java) { job.run() }
        assertEquals("worker-sync-7", during)
        assertEquals(before, Thread.currentThread().name)
    }
}
