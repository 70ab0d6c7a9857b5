package com.ixtenix.ads.models;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/** The grid's ad.legacyAdProvidersGridForced: true makes the app use the legacy ad classes. */
public class GridLegacyCheckPayload implements NonObfuscatable {
    public Ad ad;

    public static class Ad implements NonObfuscatable {
        public boolean legacyAdProvidersGridForced;
    }
}
