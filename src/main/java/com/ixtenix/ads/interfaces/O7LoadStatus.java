package com.ixtenix.ads.interfaces;

/** Why an adapter could not load an ad. */
public enum O7LoadStatus {
    OTHER
}
