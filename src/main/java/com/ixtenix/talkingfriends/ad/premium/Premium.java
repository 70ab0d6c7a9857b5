package com.ixtenix.talkingfriends.ad.premium;

import com.ixtenix.talkingfriends.ad.AdInterfaces;

/**
 * The legacy floater (premium) ad. This build ships no floater network: a load reports that it
 * failed, and showAd answers that nothing will be shown.
 */
public class Premium {

    /** Hears that a floater is ready. */
    public interface AdLoadedListener {
        void adLoaded();
    }

    /** Hears about one shown floater. */
    public interface Listener {
    }

    private AdInterfaces.FloaterListener floaterListener;
    private PremiumShownCallback shownCallback;
    private PremiumHiddenCallback hiddenCallback;
    private PremiumLoadFailedCallback loadFailedCallback;

    public void loadAd(AdLoadedListener listener) {
        if (loadFailedCallback != null) {
            loadFailedCallback.premiumLoadFailed();
        }
    }

    public boolean showAd(String placement, Listener listener) {
        return false;
    }

    public void hideAd() {
    }

    public void setFloaterListener(AdInterfaces.FloaterListener listener) {
        floaterListener = listener;
    }

    public void setAdShownCallback(PremiumShownCallback callback) {
        shownCallback = callback;
    }

    public void setAdHiddenCallback(PremiumHiddenCallback callback) {
        hiddenCallback = callback;
    }

    public void setLoadFailedCallback(PremiumLoadFailedCallback callback) {
        loadFailedCallback = callback;
    }
}
