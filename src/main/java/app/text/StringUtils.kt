/*
 * Case-sensitive substring check; an empty other is found in any text.
 */
package app.text

object StringUtils {
    fun contains(text: CharSequence, other: CharSequence): Boolean {
        return text.contains(other)
    }
}
