// Stand-in for Google Mobile Ads (not served by any registry here): the error handed to a load
// callback when a load fails. The stand-in's loads always succeed, so it never makes one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /**
     * Lacks the real getResponseInfo.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
