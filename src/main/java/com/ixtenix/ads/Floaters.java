/*
 * Implements the floater ad object by passing load, show, hide and the four callback setters
 * straight to one Premium instance that is created with the object. The one-argument showAd
 * forwards to the two-argument form with a null listener. The shared preferences, soft callback
 * and floater callback are stored in fields here and are not given to Premium.
 */
package com.ixtenix.ads;

import android.content.SharedPreferences;

import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.ads.premiums.listeners.O7FloaterAd;
import com.ixtenix.ads.premiums.listeners.O7FloaterCallback;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.premium.Premium;
import com.ixtenix.talkingfriends.ad.premium.PremiumHiddenCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumLoadFailedCallback;
import com.ixtenix.talkingfriends.ad.premium.PremiumShownCallback;

/**
 * The floater (premium) ads. This build registers no floater adapter, so they behave as the
 * legacy Premium that they hand on to: a load fails and nothing is shown.
 */
class Floaters implements O7FloaterAd {
    /**
     * O7Ads keeps a single static Floaters, so every floater call in the process goes to this one
     * Premium.
     */
    private final Premium premium = new Premium();
    private SharedPreferences preferences;
    private O7SoftCallbacks softCallback;
    private O7FloaterCallback floaterCallback;

    @Override
    public void loadAd(Premium.AdLoadedListener listener) {
        premium.loadAd(listener);
    }

    @Override
    public boolean showAd(String position, Premium.Listener listener) {
        return premium.showAd(position, listener);
    }

    @Override
    public boolean showAd(String position) {
        // Same as the two-argument form with a null listener.
        return showAd(position, null);
    }

    @Override
    public void hideAd(boolean destroyFloater) {
        // Premium's hideAd takes no argument, so both values of destroyFloater hide the same way.
        premium.hideAd();
    }

    @Override
    public void setAdHiddenCallback(PremiumHiddenCallback callback) {
        premium.setAdHiddenCallback(callback);
    }

    @Override
    public void setAdShownCallback(PremiumShownCallback callback) {
        premium.setAdShownCallback(callback);
    }

    @Override
    public void setLoadFailedCallback(PremiumLoadFailedCallback callback) {
        premium.setLoadFailedCallback(callback);
    }

    @Override
    public void setFloaterListener(AdInterfaces.FloaterListener listener) {
        premium.setFloaterListener(listener);
    }

    @Override
    public void setAppSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void setSoftCallback(O7SoftCallbacks callback) {
        softCallback = callback;
    }

    @Override
    public void setFloaterCallback(O7FloaterCallback callback) {
        floaterCallback = callback;
    }
}
