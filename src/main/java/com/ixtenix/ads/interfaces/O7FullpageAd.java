package com.ixtenix.ads.interfaces;

import android.app.Activity;

import java.util.List;

/** Interstitials and rewarded videos. */
public interface O7FullpageAd {
    void setCallback(O7AdCallbacks callback);

    void setSoftCallback(O7SoftCallbacks callback);

    void fetch(Activity activity);

    void show(Activity activity);

    boolean isLoaded();

    /** Only these providers (by adapter name) are tried; null tries all. */
    void setManuallySelectedProviders(List<String> providers);
}
