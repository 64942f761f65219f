/*
 * Adds elements to a set by copying into a new insertion-ordered LinkedHashSet, presized through
 * MapSupport.capacityFor; the receiver is left unchanged.
 */
package app.collections

import app.core.MapSupport
import java.util.LinkedHashSet

fun <T> Set<T>.plusElements(elements: Iterable<T>): LinkedHashSet<T> {
    val elementsCollection = elements as? Collection<*>

    var expectedSize: Int
    if (elementsCollection != null) {
        expectedSize = this.size + elementsCollection.size
    } else {
        // Without a known size the guess is twice the receiver's size, so 5 elements plan for 10;
        // the set still grows past that.
        expectedSize = this.size * 2
    }

    val capacity = MapSupport.capacityFor(expectedSize)
    val result = LinkedHashSet<T>(capacity)
    result.addAll(this)
    CollectionSupport.copyInto(elements, result)
    return result
}

fun <T> Set<T>.plusElement(element: T): LinkedHashSet<T> {
    val result = LinkedHashSet<T>(MapSupport.capacityFor(this.size + 1))
    result.addAll(this)
    result.add(element)
    return result
}
