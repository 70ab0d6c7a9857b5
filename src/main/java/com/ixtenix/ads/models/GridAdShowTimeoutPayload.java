package com.ixtenix.ads.models;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/** The grid's ad.interstitialRestartWaterfallTimeout (ms), read from the saved grid. */
public class GridAdShowTimeoutPayload implements NonObfuscatable {
    public Ad ad;

    public static class Ad implements NonObfuscatable {
        public long interstitialRestartWaterfallTimeout;
    }
}
