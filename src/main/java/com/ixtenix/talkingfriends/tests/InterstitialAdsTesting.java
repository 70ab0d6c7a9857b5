package com.ixtenix.talkingfriends.tests;

import android.app.Activity;

import com.ixtenix.talkingfriends.ad.Interstitial;

/** Test hook over the legacy interstitial (non-RC builds only). */
public class InterstitialAdsTesting {
    private final Activity activity;
    private final Interstitial interstitial;

    public InterstitialAdsTesting(Activity activity, Interstitial interstitial) {
        this.activity = activity;
        this.interstitial = interstitial;
    }
}
