/*
 * Adapts the ad code to the engine activity. It answers queries from the activity and preferences,
 * and it pauses or resumes the engine for full-screen ads and soft pauses. The constructor hooks
 * Postitial so that each retrieval increments EngineAdManager's counter and each impression resets
 * it. Back presses from the activity go through onBackButtonPressed, which asks the single
 * listener an ad set and then each added listener.
 */
package com.ixtenix.engine.ads;

import com.IQzone.postitial.Postitial;
import com.IQzone.postitial.launcher.OnAdImpressionListener;
import com.IQzone.postitial.launcher.OnAdRetrievedListener;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.AdManagerCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's side of the ad classes: answers them from the activity and EngineAdManager, pauses
 * the engine while a full-screen ad holds the screen, and counts the retrieved postitials.
 */
@Deprecated
public class EngineAdManagerCallback implements AdManagerCallback {
    private static final String TAG = EngineAdManagerCallback.class.getSimpleName();

    private final EngineHelper activity;
    private AdManager.OnBackPressedListener onBackPressedListener;
    /**
     * A copy-on-write list lets a listener remove itself from inside onBackPressed while the loop
     * is running, without a ConcurrentModificationException. The loop keeps walking the snapshot
     * it started with.
     */
    private final List<AdManager.OnBackPressedListener> onBackPressedListeners = new CopyOnWriteArrayList<>();

    public EngineAdManagerCallback(EngineHelper activity, final EngineAdManager adManager) {
        this.activity = activity;
        // Postitial is initialized with the Application context, not the activity.
        Postitial postitial = Postitial.initialize(activity.getApplication());
        postitial.addOnAdRetrievedListener(new OnAdRetrievedListener() {
            @Override
            public void onRetrieved() {
                // Together with the reset below, the counter holds the number of postitials
                // retrieved since the last one was shown.
                adManager.incPostitialRetrieved();
            }
        });
        postitial.addOnAdImpressionListener(new OnAdImpressionListener() {
            @Override
            public void onImpression() {
                adManager.resetPostitialRetrieved();
            }
        });
    }

    /** Back goes to the listener an ad set, then to the added ones; true when one consumed it. */
    public boolean onBackButtonPressed() {
        // The single listener has priority, and the added ones are asked only when it is absent or
        // returns false.
        if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return true;
        }
        // Stops at the first listener that consumes the press, so the later ones never see it.
        for (AdManager.OnBackPressedListener listener : onBackPressedListeners) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInDebugMode() {
        // The setting is false unless the "debugMode" preference was checked.
        return AdsPreferenceUtil.isAdsPreferenceChecked(activity, "debugMode");
    }

    @Override
    public EngineHelper getActivity() {
        return activity;
    }

    public boolean quitWithCustomAd() {
        return activity.quitWithCustomAd();
    }

    public void interstitialLoaded() {
        Logger.debug(TAG, "interstitialLoaded");
    }

    /** The engine stays paused until the interstitial closes. */
    public void interstitialShown() {
        Logger.debug(TAG, "interstitialShown");
        activity.pause();
    }

    public void interstitialWasNotShown() {
        Logger.debug(TAG, "interstitialWasNotShown");
    }

    public void clipLoaded(String providerBEIdentifier) {
        Logger.debug(TAG, "clipLoaded: %s", providerBEIdentifier);
    }

    public void gotClipPoints(String providerBEIdentifier, int points) {
        Logger.debug(TAG, "gotClipPoints: %s %s", providerBEIdentifier, points);
    }

    public void houseAdClicked() {
        Logger.debug(TAG, "houseAdClicked");
    }

    public void softPause() {
        activity.pause();
    }

    public void softResume() {
        activity.resume();
    }

    /**
     * A premium ad is allowed only while the activity is not paused, which includes the time an
     * interstitial holds the screen after interstitialShown.
     */
    public boolean canShowPremium() {
        return !activity.isPaused();
    }

    public boolean isFloater(Set<String> set) {
        // A null set counts as not a floater.
        return set != null && set.contains("floater");
    }

    public boolean ignoreInterstitialLoadInterval() {
        return AdsPreferenceUtil.isIgnoreAdsTimeoutsEnabled(activity);
    }

    public boolean positionInKeywords(String positionId, Set<String> allKeywordsSet) {
        return allKeywordsSet != null && allKeywordsSet.contains(positionId);
    }

    public void setOnBackPressedListener(AdManager.OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    public void addOnBackPressedListener(AdManager.OnBackPressedListener listener) {
        onBackPressedListeners.add(listener);
    }

    public void removeOnBackPressedListener(AdManager.OnBackPressedListener listener) {
        onBackPressedListeners.remove(listener);
        // Removing a listener also clears the single slot when it holds that same instance, so
        // later back presses no longer reach it.
        if (onBackPressedListener == listener) {
            onBackPressedListener = null;
        }
    }
}
