// Stand-in for Google Mobile Ads (not served by any registry here): the banner size the app
// sets on its AdViews. The stand-in's AdView does not use it.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Carries no real dimensions.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
