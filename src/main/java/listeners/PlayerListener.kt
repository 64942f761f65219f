package listeners

import com.google.android.exoplayer2.Player

/**
 * The video player's listener: it is only added and removed, so Player.Listener's empty defaults
 * are all it has.
 */
class PlayerListener : Player.Listener
