/*
 * Exposes Collections.emptyMap through an object, so callers reach it as EmptyMap.instance.
 */
package app.collections

import java.util.Collections

object EmptyMap {
    // One shared read-only empty map; callers cast it to the key and value types they need.
    val instance: Map<Any?, Any?> = Collections.emptyMap()
}
