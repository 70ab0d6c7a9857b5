package com.ixtenix.ads.interfaces;

/** Analytics for the ad library: one event per step of an ad (fetch, loaded, shown, ...). */
public interface O7EventLogger {
    void logAdEvent(O7AdType type, String action, String provider);
}
