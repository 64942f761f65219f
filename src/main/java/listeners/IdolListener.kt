/*
 * Two callbacks for an idol row, each handed the tapped idol.
 */
package listeners

import com.dortetro.socplay.models.Idol

/**
 * Receives the taps of an idol list.
 */
interface IdolListener {
    fun onDetailIdol(idol: Idol)
    fun onMoreIdol(idol: Idol)
}
