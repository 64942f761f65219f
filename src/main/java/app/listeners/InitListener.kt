/*
 * Implements the single callback of the ads start-up listener interface with an empty body.
 */
package app.listeners

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * The Mobile Ads start-up listener: nothing waits for the start-up, so completion is ignored.
 */
class InitListener : OnInitializationCompleteListener {
    /**
     * status, which holds each adapter's start-up state, is not read.
     */
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
