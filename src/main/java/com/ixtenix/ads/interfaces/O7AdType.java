package com.ixtenix.ads.interfaces;

/** The kinds of ad the library serves; each adapter serves one. */
public enum O7AdType {
    INTERSTITIAL, REWARDED, BANNER, NATIVE_AD
}
