// Stand-in for Google Mobile Ads (not served by any registry here): the ad request the app
// builds before a load. It carries nothing; the stand-in's loads do not read it.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    /**
     * This Builder offers no setters.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
