/*
 * Implements the app's ad-complete callback with an empty onComplete.
 */
package com.dortetro.socplay

/**
 * Listener for an app open ad shown when the app comes back to the foreground: the user stays
 * where they were, so there is nothing to do on complete.
 */
class AdCompleteListener : SocPlayApplication.OnShowAdCompleteListener {
    override fun onComplete() {
    }
}
