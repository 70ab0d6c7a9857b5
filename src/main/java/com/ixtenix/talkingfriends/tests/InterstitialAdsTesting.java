package com.ixtenix.talkingfriends.tests;

import android.app.Activity;

import com.ixtenix.talkingfriends.ad.Interstitial;

/** Test hook over the legacy interstitial (non-RC builds only), which has no provider to test here. */
public class InterstitialAdsTesting {
    public InterstitialAdsTesting(Activity activity, Interstitial interstitial) {
    }
}
