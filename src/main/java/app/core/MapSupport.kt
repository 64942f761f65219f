/*
 * Sizing and copying helpers for maps: a starting capacity for hash-based collections, and a
 * one-entry copy of a map.
 */
package app.core

import java.util.Collections

object MapSupport {
    /**
     * Initial capacity of a hash map or set that holds expectedSize entries without resizing
     * at the default load factor of 0.75.
     */
    fun capacityFor(expectedSize: Int): Int {
        return when {
            // Small sizes get one slot more: 2 gives 3.
            expectedSize < 3 -> expectedSize + 1
            // 12 gives 12 / 0.75 + 1 = 17. From 1 shl 30 (1073741824) upward the result is
            // Int.MAX_VALUE.
            expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }
    }

    // The map must hold exactly one entry.
    fun <K, V> toSingletonMap(map: Map<K, V>): Map<K, V> {
        // On an empty map next() throws NoSuchElementException. If there are more entries, only
        // the first in iteration order is kept.
        val entry = map.entries.iterator().next()
        return Collections.singletonMap(entry.key, entry.value)
    }
}
