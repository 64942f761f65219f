/*
 * Copies an iterable into a mutable collection with a single addAll call.
 */
package app.collections

object CollectionSupport {
    // Adds every element in iteration order; elements already in the set are skipped by the set.
    fun <T> copyInto(elements: Iterable<T>, set: MutableCollection<in T>) {
        set.addAll(elements)
    }
}
