package com.ixtenix.talkingfriends.ad;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;

/**
 * The legacy banner manager, used when the grid forces the legacy ads. This build ships no legacy
 * banner network: it keeps its lifecycle and settings, and no banner is ever there (height 0).
 */
public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();

    /** Banner providers the engine may pick from; none in this build. */
    public static String[] availableProviders = new String[0];
    private static boolean adTrackingDisabled;

    /** Ads that take over the back button install one of these. */
    public interface OnBackPressedListener {
        /** True when the press was consumed. */
        boolean onBackPressed();
    }

    private AdManagerCallback callback;
    private final int activeAdViewId;
    private final int inactiveAdViewId;
    private EventTracker eventTracker;
    private AdInterfaces.AdLabelListener adLabelListener;
    private String marketSpecificGridString;
    private boolean resumed;
    private boolean shown;

    public AdManager(AdManagerCallback callback, int activeAdViewId, int inactiveAdViewId) {
        this.callback = callback;
        this.activeAdViewId = activeAdViewId;
        this.inactiveAdViewId = inactiveAdViewId;
    }

    public static void setAdTrackingDisabled(boolean disabled) {
        adTrackingDisabled = disabled;
    }

    public void setUnityAdManagerCallback(AdManagerCallback callback) {
        this.callback = callback;
    }

    public void setEventTracker(EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void registerAdLabelListener(AdInterfaces.AdLabelListener listener) {
        adLabelListener = listener;
    }

    public void setMarketSpecificGridString(String marketSpecificGridString) {
        this.marketSpecificGridString = marketSpecificGridString;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void showAds() {
        shown = true;
    }

    public void hideAds() {
        shown = false;
    }

    public void forceLoadNewAd() {
        Logger.debug(TAG, "No legacy banner provider, shown: %s resumed: %s", shown, resumed);
    }

    public void setupAdProviders() {
        Logger.debug(TAG, "No legacy banner providers to set up");
    }

    public int getAdHeightPX() {
        return 0;
    }
}
