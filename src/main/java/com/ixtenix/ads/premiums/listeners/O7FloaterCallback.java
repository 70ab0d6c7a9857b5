/*
 * An interface of yes-or-no questions about floater ads, positions and interstitial load timing,
 * plus set, add and remove hooks for back-button listeners. An implementing class answers these
 * for the ad code.
 */
package com.ixtenix.ads.premiums.listeners;

import android.content.Context;

import com.ixtenix.talkingfriends.ad.AdManager;

import java.util.Set;

/** The app's answers to the floater ads. */
public interface O7FloaterCallback {
    boolean canShowFloaters();

    boolean isFloater(Set<String> set);

    boolean hasEnoughTimePassedToFetchInterstitial(Context context);

    boolean ignoreInterstitialLoadInterval();

    boolean positionInKeywords(String positionId, Set<String> allKeywordsSet);

    void setOnBackPressedListener(AdManager.OnBackPressedListener listener);

    void addOnBackPressedListener(AdManager.OnBackPressedListener listener);

    void removeOnBackPressedListener(AdManager.OnBackPressedListener listener);
}
