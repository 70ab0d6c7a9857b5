/*
 * Keeps the legacy interstitial API callable with no network behind it: callers construct it with
 * the app's callback, may name a provider and drive the lifecycle hooks. The only visible effect
 * is a debug log line on each fetch.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The legacy interstitial. This build ships no legacy interstitial network: fetches load
 * nothing and showAd answers that no ad will be shown.
 */
public class Interstitial {
    private static final String TAG = Interstitial.class.getSimpleName();

    private final AdManagerCallback callback;
    private String manuallySelectedProvider;

    public Interstitial(AdManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns a new empty array on each call, so a caller that loops over it does nothing.
     */
    public static String[] getAvailableProviders() {
        return new String[0];
    }

    public void setManuallySelectedProvider(String providerName) {
        manuallySelectedProvider = providerName;
    }

    public void fetchAd() {
        // Logs "null" as the selection when setManuallySelectedProvider was never called.
        Logger.debug(TAG, "No legacy interstitial provider (selected: %s)", manuallySelectedProvider);
    }

    public boolean showAd() {
        return false;
    }

    public void hideAd() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
