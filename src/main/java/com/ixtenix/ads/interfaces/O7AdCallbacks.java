package com.ixtenix.ads.interfaces;

/** What the app hears from an ad object. */
public interface O7AdCallbacks {
    void onAdShowSuccess(O7AdInfo info);

    void onAdShowFail(O7AdType type);

    void onAdLoadSuccess(O7AdInfo info);

    void onAdLoadFail(O7AdType type);

    void onAdClosed(O7AdInfo info, boolean isReward);

    void onAdClicked(O7AdInfo info);
}
