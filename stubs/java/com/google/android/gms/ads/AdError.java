// Stand-in for Google Mobile Ads (not served by any registry here): the error handed to a
// callback when an ad fails. The stand-in makes one only for an interstitial shown after it expired.
package com.google.android.gms.ads;

/**
 * Lacks the real getCode and getDomain.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
