// Stand-in for Google Mobile Ads (not served by any registry here): the ad unit ids the app
// reads, one array per placement, always at index 0. The ids are placeholders; the stand-in's
// loads accept any id.
package com.google.android.gms.internal.ads;

public final class wb {

    /** App open ad (SocPlayApplication). */
    public static final String[] a = {"placeholder-app-open"};
    /** Banner, MainActivity. */
    public static final String[] b = {"placeholder-banner-main"};
    /** Interstitial, HomeFragment. */
    public static final String[] c = {"placeholder-interstitial-home"};
    /** Banner, DetailChannelActivity. */
    public static final String[] d = {"placeholder-banner-channel"};
    /** Interstitial, DetailChannelActivity and ChannelsFragment. */
    public static final String[] e = {"placeholder-interstitial-channel"};
    /** Interstitial, posts (PostFragment, DetailPostActivity, DetailPostVideoActivity). */
    public static final String[] f = {"placeholder-interstitial-post"};
    /** Banner, login, register, update info and terms screens. */
    public static final String[] g = {"placeholder-banner-account"};
    /** Interstitial, UserFragment. */
    public static final String[] h = {"placeholder-interstitial-user"};
    /** Banner, DetailIdolActivity. */
    public static final String[] i = {"placeholder-banner-idol"};
    /** Interstitial, DetailIdolActivity. */
    public static final String[] j = {"placeholder-interstitial-idol"};

    private wb() {
    }
}
