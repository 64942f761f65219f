/*
 * Immutable pair, covariant in both types. It is not a data class, so equals compares identity.
 */
package app.core

class ValuePair<out A, out B>(val first: A, val second: B)
