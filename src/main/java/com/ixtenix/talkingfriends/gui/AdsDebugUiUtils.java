package com.ixtenix.talkingfriends.gui;

import android.view.View;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.ad.AdManagerCallback;

/** Debug settings of the legacy ads; this build has no legacy ads debug screen, so all are off. */
public class AdsDebugUiUtils {
    private static final String TAG = AdsDebugUiUtils.class.getSimpleName();

    public static boolean isIgnoreAdsTimeoutsEnabled() {
        return false;
    }

    public static boolean isDisableHardCodedAdIdsEnabled(AdManagerCallback callback) {
        return false;
    }

    public static void showDebugBtns(View.OnClickListener interstitialBtn, View.OnClickListener settingsBtn,
                                     View.OnClickListener videoBtn, AdManagerCallback callback) {
        Logger.debug(TAG, "No ads debug buttons in this build");
    }
}
