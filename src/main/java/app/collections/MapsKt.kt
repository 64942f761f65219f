/*
 * Turns a pair list or an existing map into a map typed as read-only, picking the shared EmptyMap,
 * a singleton map or an insertion-ordered LinkedHashMap by entry count; putAllPairs fills the
 * LinkedHashMap case.
 */
package app.collections

import app.core.MapSupport
import app.core.ValuePair
import java.util.Collections

@Suppress("UNCHECKED_CAST")
fun <K, V> pairsToMap(pairs: ArrayList<ValuePair<K, V>>): Map<K, V> {
    return when (pairs.size) {
        0 -> EmptyMap.instance as Map<K, V>
        1 -> Collections.singletonMap(pairs[0].first, pairs[0].second)
        else -> {
            // Duplicate keys keep the first key's position but the last pair's value, so
            // [(a,1),(a,2)] yields a LinkedHashMap holding a=2.
            val map = LinkedHashMap<K, V>(MapSupport.capacityFor(pairs.size))
            putAllPairs(pairs, map)
            map
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <K, V> copyToMap(map: Map<K, V>): Map<K, V> {
    var result: Map<K, V>
    result = if (map.size == 0) {
        EmptyMap.instance as Map<K, V>
    } else if (map.size != 1) {
        LinkedHashMap(map)
    } else {
        MapSupport.toSingletonMap(map)
    }

    return result
}

fun <K, V> putAllPairs(pairs: ArrayList<ValuePair<K, V>>, map: LinkedHashMap<K, V>) {
    val iterator: Iterator<ValuePair<K, V>> = pairs.iterator()

    while (iterator.hasNext()) {
        val pair = iterator.next()
        map[pair.first] = pair.second
    }

}
